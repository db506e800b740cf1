/*
 * Requests the list of sticky topics, optionally narrowed by a related object id, and returns them
 * as a Topic array through ApiUtils.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Topic;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class TopicStickApi extends AbsApi<Topic[]> {
	private static final String URL = "http://api.example/coral_api/topic/sticky";
	private static final long serialVersionUID = 1L;
	private String relatedObjectId = null;

	@Override
	public ApiCallResponse<Topic[]> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// The parameter is left out entirely when the id is null or empty, so an unset filter
		// never sends an empty value and the request then has no parameters at all.
		if (relatedObjectId != null && !"".equals(relatedObjectId)) {
			params.put("relatedObjectId", this.relatedObjectId);
		}
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				Topic[].class);
	}

	public String getRelatedObjectId() {
		return relatedObjectId;
	}

	public void setRelatedObjectId(String relatedObjectId) {
		this.relatedObjectId = relatedObjectId;
	}
}
