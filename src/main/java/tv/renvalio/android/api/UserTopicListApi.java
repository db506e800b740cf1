/*
 * Fetches a page of topics posted by one user and returns them as a Topic array. Offset and limit
 * come from the AbsListApi base and default to 0 and 10. Tags, image support and a related object
 * id can be set through setters before call; every one of these but the related object id is
 * always sent.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Topic;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class UserTopicListApi extends AbsListApi<Topic> {
	private static final String URL = "http://api.example/coral_api/user/:userId/topic";
	private static final long serialVersionUID = 1L;
	private String tags;
	private boolean imageSupported;
	private String relatedObjectId;
	private String userId;
	public final static int DEFAULT_OFFSET = 0;
	public final static int DEFAULT_LIMIT = 10;

	public UserTopicListApi(String userId) {
		this(userId, DEFAULT_OFFSET, DEFAULT_LIMIT);
	}

	public UserTopicListApi(String userId, int offset) {
		this(userId, offset, DEFAULT_LIMIT);
	}

	public UserTopicListApi(String userId, int offset, int limit) {
		this.userId = userId;
		this.offset = offset;
		this.limit = limit;
		// The related object id starts as null, so that filter stays off until setRelatedObjectId
		// is called.
		this.relatedObjectId = null;
	}

	@Override
	public ApiCallResponse<Topic[]> call(Context context) {
		String url = URL.replace(":userId", this.userId);
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("limit", String.valueOf(this.limit));
		params.put("offset", String.valueOf(this.offset));
		// Unlike the related object id, tags and imageSupported go in without a check;
		// imageSupported defaults to false and is sent as the string "false".
		params.put("tags", tags);
		params.put("imageSupported", String.valueOf(imageSupported));
		// A null or empty id leaves the parameter out.
		if (relatedObjectId != null && !"".equals(relatedObjectId)) {
			params.put("relatedObjectId", this.relatedObjectId);
		}
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				Topic[].class);
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public boolean isImageSupported() {
		return imageSupported;
	}

	public void setImageSupported(boolean imageSupported) {
		this.imageSupported = imageSupported;
	}

	public String getRelatedObjectId() {
		return relatedObjectId;
	}

	public void setRelatedObjectId(String relatedObjectId) {
		this.relatedObjectId = relatedObjectId;
	}
}
