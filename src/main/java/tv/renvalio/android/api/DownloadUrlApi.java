/*
 * Asks the server for the downloadable selections of several videos in one request: the video ids
 * given to the constructor are joined into one videoIds query parameter and the reply is parsed
 * into a DownloadUrl array.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.DownloadUrl;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class DownloadUrlApi extends AbsListApi<DownloadUrl> {

	private static final long serialVersionUID = 1L;

	private final static String URL = "http://api.example/coral_api/video/downloadable_selection";

	private String[] videoIds;

	public DownloadUrlApi(String[] videoIds) {
		this.videoIds = videoIds;
	}

	@Override
	public ApiCallResponse<DownloadUrl[]> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// A null array leaves the parameter out entirely, while an empty array is still passed to
		// JavaLangUtils.implode.
		if (videoIds != null) {
			params.put("videoIds", JavaLangUtils.implode(videoIds, ","));
		}
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				DownloadUrl[].class);
	}

}
