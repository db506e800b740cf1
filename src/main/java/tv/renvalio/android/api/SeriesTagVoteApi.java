/*
 * Builds and sends the vote request for one tag on one series, and returns the server's Activity
 * result. The constructor fixes both ids, and call() puts them into the URL template before
 * passing the request and this object to ApiUtils.
 */
package tv.renvalio.android.api;

import android.content.Context;

import tv.renvalio.android.data.Activity;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class SeriesTagVoteApi extends AbsApi<Activity> {

    private static final String URL = "http://app.example/coral_api/series/:seriesId/tag/:tagId/vote";

    private static final long serialVersionUID = 1L;
    
    private final String seriesId;
    private final String tagId;

    public SeriesTagVoteApi(String seriesId, String tagId) {
        this.seriesId = seriesId;
        this.tagId = tagId;
    }

    @Override
    public ApiCallResponse<Activity> call(Context context) {
        // Both placeholders are filled by String.replace, so seriesId "abc" and tagId "7" give
        // .../series/abc/tag/7/vote. A null id makes replace throw NullPointerException.
        String url = URL.replace(":seriesId", seriesId);
        url = url.replace(":tagId", tagId);
        
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url, null));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, Activity.class);
    }
    
    public String getSeriesId() {
        return seriesId;
    }
    
    public String getTagId() {
        return tagId;
    }
}
