/*
 * Fetches a page of featured tags as a Tag array. Paging comes from the inherited offset and limit
 * set in the constructors. An optional key, set through setKey before call(), is added as a filter
 * parameter.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Tag;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class TagFeaturedApi extends AbsListApi<Tag> {

    private static final String URL = "http://app.example/coral_api/tag/featured";

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_LIMIT = 20;

    public static final int DEFAULT_OFFSET = 0;

    private String key;

    /**
     * With the defaults, offset 0 and limit 20, the first page holds up to 20 tags.
     */
    public TagFeaturedApi() {
        this(DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    public TagFeaturedApi(int offset) {
        this(offset, DEFAULT_LIMIT);
    }

    public TagFeaturedApi(int offset, int limit) {
        super();
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public ApiCallResponse<Tag[]> call(Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));
        // Only null leaves key out; an empty string is still sent as key=.
        if (this.key != null) {
            params.put("key", this.key);
        }
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL,
                params));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, Tag[].class);
    }

    public String getKey() {
        return key;
    }

    /**
     * The new key takes effect on the next call(), and a later setKey(null) removes the parameter
     * again.
     */
    public void setKey(String key) {
        this.key = key;
    }
}
