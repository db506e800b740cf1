/*
 * Fetches one user's profile by putting the user id into the URL path and returns it as a User
 * through ApiUtils.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.User;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class UserShowApi extends AbsApi<User> {
	private static final String URL = "http://api.example/coral_api/user/:userId/";
	private static final long serialVersionUID = 1L;
	private String userId;

	public UserShowApi(String userId) {
		this.userId = userId;
	}

	@Override
	public ApiCallResponse<User> call(Context context) {
		// The map stays empty, and the id is used exactly as given, with no "-" substitution of
		// the kind UserActivityApi does.
		TreeMap<String, String> params = new TreeMap<String, String>();
		String url = URL.replace(":userId", this.userId);
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, url,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				User.class);
	}

}
