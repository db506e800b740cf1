/*
 * Fetches a page of tags that a given user has participated in, as a Tag array. The user id fixed
 * at construction fills the URL template. The query carries limit, offset and category=All, and
 * carries fields too when it has been set.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Tag;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class TagUserParticipatedApi extends AbsListApi<Tag> {

    private static final String URL = "http://app.example/coral_api/user/:userId/tag/participated";
    
    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_LIMIT = 20;

    public static final int DEFAULT_OFFSET = 0;

    private String fields = "";
    
    private String userId;

    /**
     * userId is not checked here. A null only fails later, when String.replace in call() throws
     * NullPointerException.
     */
    public TagUserParticipatedApi(String userId, int offset, int limit) {
        super();
        this.offset = offset;
        this.limit = limit;
        this.userId = userId;
    }

    /**
     * The defaults are offset 0 and limit 20.
     */
    public TagUserParticipatedApi(String userId) {
        this(userId, DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    @Override
    public ApiCallResponse<Tag[]> call(Context context) {

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));
        params.put("category", "All");
        // fields starts as "" and is then left out. A null from setFields passes this test and is
        // put into the map as a null value.
        if (!"".equals(fields)) {
            params.put("fields", fields);
        }
        // userId "u1" gives .../user/u1/tag/participated.
        String url = URL.replace(":userId", userId);
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url, params));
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
