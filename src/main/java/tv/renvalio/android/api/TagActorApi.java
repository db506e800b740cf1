/*
 * Requests one page of actor tags as a Tag array, paging with the offset and limit fields
 * inherited from AbsListApi. The constructors only fill in defaults, and call() turns the two
 * numbers into query parameters.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Tag;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class TagActorApi extends AbsListApi<Tag> {

    private static final String URL = "http://app.example/coral_api/tag/actors";

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_LIMIT = 10;

    public static final int DEFAULT_OFFSET = 0;

    /**
     * With the defaults the request asks for the first page: offset 0, limit 10.
     */
    public TagActorApi() {
        this(DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    public TagActorApi(int offset) {
        this(offset, DEFAULT_LIMIT);
    }

    public TagActorApi(int offset, int limit) {
        super();
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public ApiCallResponse<Tag[]> call(Context context) {
        // TreeMap keeps its keys in string order, so limit comes before offset whenever the map is
        // iterated. new TagActorApi(30) sends limit=10 and offset=30.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context,
                URL, params));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, Tag[].class);
    }
}
