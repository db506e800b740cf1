/*
 * Fetches the play selection items for a set of video ids and returns them as a
 * VideoPlaySelectionItem array. The ids are fixed at construction, while the playable URL prefixes
 * can be set before call; each array goes out as one parameter built by JavaLangUtils.implode with
 * a comma.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.VideoPlaySelectionItem;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class VideoPlaySelectionApi extends AbsListApi<VideoPlaySelectionItem> {

	private static final long serialVersionUID = 1L;
	private final static String URL = "http://api.example/coral_api/video/play_selection";
	private final String videoIds[];
	private String playableUrlPrefixes[];

	public VideoPlaySelectionApi(String[] videoIds) {
		super();
		this.videoIds = videoIds;
	}

	@Override
	public ApiCallResponse<VideoPlaySelectionItem[]> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (videoIds != null) {
			params.put("videoIds", JavaLangUtils.implode(videoIds, ","));
		}
		// A null prefix array leaves the parameter out of the request.
		if (playableUrlPrefixes != null) {
			params.put("playableUrlPrefixes",
					JavaLangUtils.implode(playableUrlPrefixes, ","));
		}
		// enablePlayInfo and deviceType are sent with the same fixed values on every call,
		// whatever the fields hold.
		params.put("enablePlayInfo", "true");
		params.put("deviceType", String.valueOf(1003));
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				VideoPlaySelectionItem[].class);
	}

	public String[] getPlayableUrlPrefixes() {
		return playableUrlPrefixes;
	}

	public void setPlayableUrlPrefixes(String[] playableUrlPrefixes) {
		this.playableUrlPrefixes = playableUrlPrefixes;
	}
}
