/*
 * Fetches a page of a user's activities, optionally filtered by activity types, and returns them
 * as an Activity array. The paging fields limit and offset come from the AbsListApi base and are
 * sent on every call; the shorter constructors default them to offset 0 and 20 items.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.data.Activity;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class UserActivityApi extends AbsListApi<Activity> {
	private static final String URL = "http://api.example/coral_api/user/:userId/activity/";
	private static final long serialVersionUID = 1L;
	private final String userId;
	private final int[] types;
	public final static int DEFAULT_OFFSET = 0;
	public final static int DEFAULT_LIMIT = 20;

	public UserActivityApi(String userId, int[] types) {
		this(userId, types, DEFAULT_OFFSET, DEFAULT_LIMIT);
	}

	public UserActivityApi(String userId, int[] types, int offset) {
		this(userId, types, offset, DEFAULT_LIMIT);
	}

	public UserActivityApi(String userId, int[] types, int offset, int limit) {
		this.userId = userId;
		this.types = types;
		this.limit = limit;
		this.offset = offset;
	}

	@Override
	public ApiCallResponse<Activity[]> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("limit", String.valueOf(limit));
		params.put("offset", String.valueOf(offset));
		// A null types array leaves the "t" parameter out; otherwise the array becomes one string
		// through JavaLangUtils.implode with "," as separator.
		if (types != null) {
			params.put("t", JavaLangUtils.implode(types, ","));
		}
		// "-" stands for the signed-in user
		String id = "-".equals(userId) ? AccountManager.getInstance()
				.getUserId() : userId;
		// The lookup happens on each call rather than in the constructor, so getUserId still
		// returns "-" and the id used follows whoever is signed in at call time.
		String url = URL.replace(":userId", id);
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				Activity[].class);
	}

	public int[] getT() {
		return types;
	}

	public String getUserId() {
		return userId;
	}
}
