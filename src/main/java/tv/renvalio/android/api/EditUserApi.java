/*
 * Updates a user's profile with an HTTP PUT to the user's path and parses the reply into a User.
 * The user id comes from the constructor; gender, nick and avatar URL are set through setters
 * before call, which sends them as query parameters.
 */
package tv.renvalio.android.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.TreeMap;

import tv.renvalio.android.data.User;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class EditUserApi extends AbsApi<User> {

	private static final long serialVersionUID = 1L;

	private final static String URL = "http://api.example/coral_api/user/:userId/";

	private String userId;

	private int gender;

	private String nick;

	private String avatarUrl;

	public EditUserApi(String userId) {
		this.userId = userId;
	}

	@Override
	public ApiCallResponse<User> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// gender is always sent, so an instance whose setGender was never called sends "0".
		params.put("gender", String.valueOf(gender));
		// nick and avatarUrl are sent only when TextUtils.isEmpty finds them non-null and
		// non-empty, so a blank value can't clear them through this call.
		if (!TextUtils.isEmpty(nick)) {
			params.put("nick", nick);
		}
		if (!TextUtils.isEmpty(avatarUrl)) {
			params.put("avatarUrl", avatarUrl);
		}
		// userId must be non-null, since String.replace throws NullPointerException on a null
		// replacement.
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context,
				URL.replace(":userId", userId), params), "PUT");
		return ApiUtils.getApiCallResponseByHttpRequest(context, this,
				request, User.class);
	}

	/**
	 * @return avatarUrl
	 */
	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * @return gender
	 */
	public int getGender() {
		return gender;
	}

	/**
	 * @return nick
	 */
	public String getNick() {
		return nick;
	}

	/**
	 * @return userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param avatarUrl
	 *            要设置的 avatarUrl
	 */
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * @param gender
	 *            要设置的 gender
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * @param nick
	 *            要设置的 nick
	 */
	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * @param userId
	 *            要设置的 userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
