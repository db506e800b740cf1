/*
 * Requests a VideoParseJavascript result for a set of video ids, which go out as the single
 * "videoIds" parameter built by JavaLangUtils.implode with a comma. The ids can come from the
 * constructor or from setVideoIds.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.VideoParseJavascript;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class VideoParseJavascriptApi extends AbsApi<VideoParseJavascript> {

	private static final long serialVersionUID = 1L;
	private final static String URL = "http://api.example/coral_api/video/javascript_parse_code";
	private String videoIds[];

	public VideoParseJavascriptApi() {
		super();
	}

	public VideoParseJavascriptApi(String[] videoIds) {
		super();
		this.videoIds = videoIds;
	}

	@Override
	public ApiCallResponse<VideoParseJavascript> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// With no ids set, the request goes out with no parameters at all, rather than with an
		// empty "videoIds" value.
		if (videoIds != null) {
			params.put("videoIds", JavaLangUtils.implode(videoIds, ","));
		}
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				VideoParseJavascript.class);
	}

	public String[] getVideoIds() {
		return videoIds;
	}

	public void setVideoIds(String[] videoIds) {
		this.videoIds = videoIds;
	}
}
