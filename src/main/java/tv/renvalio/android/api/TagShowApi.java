/*
 * Fetches one tag by id and returns it as a Tag. The result can be narrowed to the series
 * categories passed at construction.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Tag;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class TagShowApi extends AbsApi<Tag> {

    private static final String URL = "http://app.example/coral_api/tag/:tagId/";

    private static final long serialVersionUID = 1L;

    private final String tagId;
    private final String[] seriesCategories;


    public TagShowApi(String tagId, String[] seriesCategories) {
        this.tagId = tagId;
        this.seriesCategories = seriesCategories;
    }

    @Override
    public ApiCallResponse<Tag> call(Context context) {
        // tagId "42" gives .../tag/42/ with the trailing slash kept. A null tagId makes
        // String.replace throw NullPointerException.
        String url = URL.replace(":tagId", tagId);
        
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Both null and zero-length category arrays send no seriesCategories parameter, so the
        // params map can reach getApiUrl empty.
        if (seriesCategories != null && seriesCategories.length > 0) {
            params.put("seriesCategories", JavaLangUtils.implode(seriesCategories, ","));
        }
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url, params));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, Tag.class);
    }
    
    public String getTagId() {
        return tagId;
    }
}
