/*
 * Builds a PUT request for the topic vote URL template with the stored topic id filled in, and
 * passes it to ApiUtils to get a response typed as TopicVote.
 */
package tv.renvalio.android.api;

import android.content.Context;

import tv.renvalio.android.data.TopicVote;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class VoteTopicApi extends AbsApi<TopicVote> {
	private static final long serialVersionUID = 1L;
	private static final String URL = "http://api.example/service_api/v1/topic/:topicId/vote";
	private String topicId;

	public VoteTopicApi(String topicId) {
		this.topicId = topicId;
	}

	@Override
	public ApiCallResponse<TopicVote> call(Context context) {
		// Every ":topicId" occurrence is replaced; a null topicId makes String.replace throw a
		// NullPointerException.
		String url = URL.replace(":topicId", topicId);
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url, null), "PUT");
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, TopicVote.class);
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

}
