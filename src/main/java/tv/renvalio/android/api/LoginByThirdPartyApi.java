/*
 * Logs in with a third-party account: the account type code and key given to the constructor are
 * sent as the t and key query parameters, and the reply is parsed into a User.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.User;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class LoginByThirdPartyApi extends AbsApi<User> {

	private static final long serialVersionUID = 1L;

	private final static String URL = "http://api.example/main_api/v1/user/login_by_third_party_account";

	private int type;

	private String key;

	public LoginByThirdPartyApi(int type, String key) {
		super();
		this.type = type;
		this.key = key;
	}

	@Override
	public ApiCallResponse<User> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// type is sent as its decimal string; key is added even when null.
		params.put("t", String.valueOf(type));
		params.put("key", key);
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this,
				request, User.class);
	}

}
