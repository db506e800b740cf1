/*
 * Withdraws a vote on a topic by sending an HTTP DELETE to the topic's vote path and parsing the
 * reply into a TopicVote. The topic id comes from the constructor, while the vote id must be set
 * with setVoteId before call.
 */
package tv.renvalio.android.api;

import android.content.Context;

import tv.renvalio.android.data.TopicVote;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class CancelVoteTopicApi extends AbsApi<TopicVote> {

    private static final long serialVersionUID = 1L;
    private final static String URL = "http://api.example/main_api/v1/topic/:topicId/vote/:voteId";
    private String topicId;

    public CancelVoteTopicApi(String _topicId) {
        this.topicId = _topicId;
    }

    private String voteId;

    @Override
    public ApiCallResponse<TopicVote> call(Context context) {
        // Both placeholders are replaced in turn, and a null topicId or voteId makes
        // String.replace throw NullPointerException. No query parameters are sent.
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context,
                URL.replace(":topicId", topicId).replace(":voteId", voteId), null), "DELETE");
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, TopicVote.class);
    }

    public String getTopicId() {
        return topicId;
    }

    public String getVoteId() {
        return voteId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setVoteId(String voteId) {
        this.voteId = voteId;
    }

}
