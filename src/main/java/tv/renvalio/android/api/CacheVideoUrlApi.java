/*
 * Asks the server for a cached video URL for one video. Callers set videoId, url and section
 * through the setters, then call substitutes videoId into the :videoId path segment, sends url and
 * section as query parameters, and parses the response into an Activity.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Activity;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class CacheVideoUrlApi extends AbsApi<Activity> {

	private static final long serialVersionUID = 1L;

	private final static String URL = "http://api.example/coral_api/video/:videoId/cache_video_url";

	private String videoId;

	private String url;

	private int section;

	@Override
	public ApiCallResponse<Activity> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Both parameters are always added, so an instance whose setSection was never called sends
		// section as "0".
		params.put("url", url);
		params.put("section", String.valueOf(section));
		// videoId must be set first, because String.replace throws NullPointerException on a null
		// replacement.
		HttpRequest request = new HttpRequest(ApiUtils
				.getApiUrl(context, URL.replace(":videoId", videoId), params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this,
				request, Activity.class);
	}

	/**
	 * @return section
	 */
	public int getSection() {
		return section;
	}

	/**
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return videoId
	 */
	public String getVideoId() {
		return videoId;
	}

	/**
	 * @param section
	 *            要设置的 section
	 */
	public void setSection(int section) {
		this.section = section;
	}

	/**
	 * @param url
	 *            要设置的 url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @param videoId
	 *            要设置的 videoId
	 */
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
}
