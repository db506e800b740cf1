/*
 * Builds the bind request from the type and key given at construction, plus the optional nick and
 * extra info, and parses the answer as a User.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.User;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

/**
 * Links a third-party account (t as in UnbindThirdPartyApi, key = the account's usid) to the
 * logged-in user.
 */
public class BindThirdPartyApi extends AbsApi<User> {
	private static final String URL = "http://api.example/app_api/v1/user/bind_third_party_account";
	private static final long serialVersionUID = 1L;
	private int type;
	private String key;
	private String nick;
	private String extraInfo;

	public BindThirdPartyApi(int type, String key) {
		this.type = type;
		this.key = key;
	}

	@Override
	public ApiCallResponse<User> call(Context context) {
		// nick and extraInfo stay null unless their setters run before call; getApiUrl then drops
		// them from the url.
		TreeMap<String, String> params = new TreeMap<String, String>();
		// type is sent as its decimal text under the name t.
		params.put("t", String.valueOf(type));
		params.put("key", key);
		params.put("nick", nick);
		params.put("extraInfo", extraInfo);
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				User.class);
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
}
