/*
 * Fetches a page of tags linked to this device's participation, as a Tag array. Each call() reads
 * the device id from ApiUtils to build the URL. The query always carries limit, offset and
 * category=All, and carries fields too when it has been set.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Tag;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class TagParticipatedApi extends AbsListApi<Tag> {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_LIMIT = 20;

    public static final int DEFAULT_OFFSET = 0;

    private String fields = "";
    
    public TagParticipatedApi(int offset, int limit) {
        super();
        this.offset = offset;
        this.limit = limit;
    }

    /**
     * The defaults are offset 0 and limit 20.
     */
    public TagParticipatedApi() {
        this(DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    @Override
    public ApiCallResponse<Tag[]> call(Context context) {

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));
        params.put("category", "All");
        // fields starts as "" and is then left out. A null passed to setFields is not equal to "",
        // so it is put into the map as a null value.
        if (!"".equals(fields)) {
            params.put("fields", fields);
        }
        // The path is built here rather than held as a constant because the device id comes from
        // the Context passed to call().
        String URL = "http://app.example/coral_api/device/" + ApiUtils.getDeviceId(context) + "/tag/participated";
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL, params));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, Tag[].class);
    }
    
    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }
}
