/*
 * Fetches the votes on one topic as a TopicVote array, inserting the topic id into the URL path
 * and sending no query parameters. The topic id can be replaced through setTopicId before the next
 * call.
 */
package tv.renvalio.android.api;

import android.content.Context;

import tv.renvalio.android.data.TopicVote;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class TopicVoteListApi extends AbsListApi<TopicVote> {

	private static final long serialVersionUID = 1L;
	private static final String URL = "http://api.example/app_api/v1/topic/:topicId/vote";
	private String topicId;

	public TopicVoteListApi(String mTopicId) {
		topicId = mTopicId;
	}

	@Override
	public ApiCallResponse<TopicVote[]> call(Context context) {
		String url = URL.replace(":topicId", topicId);
		// Null is passed as the parameter map because this request carries no query parameters.
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url,
				null));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				TopicVote[].class);
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
}
