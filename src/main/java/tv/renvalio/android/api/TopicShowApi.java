/*
 * Fetches one topic together with a page of its comments, with the topic id in the URL path and
 * the comment limit and offset as query parameters. No constructor sets the topic id, so
 * setTopicId has to be called before call; String.replace throws on a null replacement.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Topic;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class TopicShowApi extends AbsApi<Topic> {
	private static final long serialVersionUID = 1L;
	private static String URL = "http://api.example/coral_api/topic/:topicId";
	public final static int COMMENT_LIMIT = 10;
	public final static int COMMENT_OFFSET = 0;
	public final static int DEFAULT_LIMIT = 10;
	public final static int DEFAULT_OFFSET = 0;
	private String topicId;
	private int commentLimit;
	private int commentOffiset;

	/**
	 * With no arguments the comment page is the first 10 comments, from offset 0.
	 */
	public TopicShowApi() {
		this(DEFAULT_OFFSET, DEFAULT_LIMIT, COMMENT_LIMIT, COMMENT_OFFSET);
	}

	public TopicShowApi(int offset) {
		this(offset, DEFAULT_LIMIT, COMMENT_LIMIT, COMMENT_OFFSET);
	}

	public TopicShowApi(int offset, int limit) {
		this(offset, limit, COMMENT_LIMIT, COMMENT_OFFSET);
	}

	public TopicShowApi(int offset, int limit, int commentLimit,
			int commentOffiset) {
		this.commentLimit = commentLimit;
		this.commentOffiset = commentOffiset;
	}

	@Override
	public ApiCallResponse<Topic> call(Context context) {
		String url = URL.replace(":topicId", this.topicId);
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Both values are sent as strings on every call, so a page of comments is always
		// requested; with the defaults the query carries comment_limit=10 and comment_offset=0.
		params.put("comment_limit", String.valueOf(this.commentLimit));
		params.put("comment_offset", String.valueOf(this.commentOffiset));
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				Topic.class);
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

}
