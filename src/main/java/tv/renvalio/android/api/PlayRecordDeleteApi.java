/*
 * Asks the server to remove a series from automatic follows. The series id fills the path
 * template, the request has no query parameters, and the reply is parsed as an Activity.
 */
package tv.renvalio.android.api;

import android.content.Context;

import tv.renvalio.android.data.Activity;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class PlayRecordDeleteApi extends AbsApi<Activity> {
    private static final long serialVersionUID = 1L;
    private static final String URL = "http://renvalio.in/coral_api/series/:seriesId/remove_auto_follow";
    private final String seriesId;

    public PlayRecordDeleteApi(String seriesId) {
        this.seriesId = seriesId;
    }

    @Override
    public ApiCallResponse<Activity> call(Context context) {
        // seriesId must not be null, because String.replace throws NullPointerException on a null
        // replacement; no parameters follow, so null is passed for the map.
        String url = URL.replace(":seriesId", this.seriesId);

        url = ApiUtils.getApiUrl(context, url, null);
        HttpRequest request = new HttpRequest(url);
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, Activity.class);
    }

	public String getSeriesId() {
		return seriesId;
	}
}
