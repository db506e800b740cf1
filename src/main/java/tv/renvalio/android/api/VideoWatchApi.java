/*
 * Sends a request to the watch URL of one video, with its id in the URL path and no query
 * parameters, and returns the resulting Activity.
 */
package tv.renvalio.android.api;

import android.content.Context;

import tv.renvalio.android.data.Activity;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class VideoWatchApi extends AbsApi<Activity> {
	private static final String URL = "http://api.example/coral_api/video/:videoId/watch";
	private static final long serialVersionUID = 1L;
	/**
	 * Final and set only by the constructor, so each instance always targets the same video.
	 */
	private final String videoId;

	public VideoWatchApi(String videoId) {
		this.videoId = videoId;
	}

	@Override
	public ApiCallResponse<Activity> call(Context context) {
		String url = URL.replace(":videoId", this.videoId);
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url,
				null));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				Activity.class);
	}

	public String getVideoId() {
		return videoId;
	}
}
