/*
 * Updates a user's nick and avatar URL with a PUT request to that user's URL, sending only the
 * fields that were set and returning the updated User.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.User;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class UserUpdateApi extends AbsApi<User> {
	private static final String URL = "http://api.example/coral_api/user/:userId/";
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nick;
	private String avatarUrl;

	public UserUpdateApi(String userId) {
		this.userId = userId;
	}

	@Override
	public ApiCallResponse<User> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Null fields are left out of the request, so a call after setting only the nick sends
		// just "nick"; with neither field set, the PUT carries no parameters.
		if (nick != null)
			params.put("nick", nick);
		if (avatarUrl != null) {
			params.put("avatarUrl", avatarUrl);
		}
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context,
				URL.replace(":userId", this.userId), params), "PUT");
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				User.class);
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

}
