/*
 * Builds and sends the unfollow request for one series and returns the server's Activity result.
 * The id is fixed at construction and put into the URL template on each call().
 */
package tv.renvalio.android.api;

import android.content.Context;

import tv.renvalio.android.data.Activity;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class SeriesUnfollowApi extends AbsApi<Activity> {

    private static final String URL = "http://app.example/coral_api/series/:seriesId/unfollow";

    private static final long serialVersionUID = 1L;
    
    private final String seriesId;

    public SeriesUnfollowApi(String seriesId) {
        this.seriesId = seriesId;
    }

    @Override
    public ApiCallResponse<Activity> call(Context context) {
        // seriesId "abc" gives .../series/abc/unfollow. A null id makes String.replace throw
        // NullPointerException, and getApiUrl receives null instead of a parameter map.
        String url = URL.replace(":seriesId", seriesId);
        
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url, null));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this,
                request, Activity.class);
    }
    
    public String getSeriesId() {
        return seriesId;
    }
}
