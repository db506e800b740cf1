/*
 * Casts a vote for a tag name of a given type on a series and parses the reply as an Activity. The
 * series id fills the path template, and the name and type go in the query.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Activity;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class SeriesTagNameVoteApi extends AbsApi<Activity> {
    private static final long serialVersionUID = 1L;
    private static final String URL = "http://renvalio.in/coral_api/series/:seriesId/tag/vote";

    private final String tagName;
    /**
     * Boxed from the int constructor argument, so it is never null.
     */
    private final Integer tagT;
	private final String seriesId;

    /**
     * 为tagName投票
     */
    public SeriesTagNameVoteApi(String seriesId, String tagName, int tagT) {
		this.seriesId = seriesId;
		this.tagName = tagName;
		this.tagT = tagT;
	}

	@Override
    public ApiCallResponse<Activity> call(Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();

        // String.valueOf turns a null tagName into the text "null" instead of dropping the
        // parameter.
        params.put("name", String.valueOf(this.tagName));
        params.put("type", String.valueOf(this.tagT));
        // The series placeholder is replaced while the URL is built; a null seriesId throws
        // NullPointerException here.
        String url = ApiUtils.getApiUrl(context, URL.replace(":seriesId", seriesId), params);
        HttpRequest request = new HttpRequest(url);
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, Activity.class);
    }
}
