/*
 * Asks the server to unbind a linked third-party account of the user, sending the account type as
 * the single "t" parameter and returning the resulting User.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.User;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class UnbindThirdPartyApi extends AbsApi<User> {
	private static final String URL = "http://api.example/app_api/v1/user/unbind_third_party_account";
	private static final long serialVersionUID = 1L;
	/**
	 * Sent as "t" on every call. The TYPE_ constants give the values 1, 2 and 3, and the
	 * no-argument constructor leaves the field at 0 until setT is called.
	 */
	private int type;
	public static final int TYPE_SINA = 1;
	public static final int TYPE_QQ = 2;
	public static final int TYPE_TENCENT = 3;

	public UnbindThirdPartyApi() {
	}

	public UnbindThirdPartyApi(int type) {
		this.type = type;
	}

	@Override
	public ApiCallResponse<User> call(Context context) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("t", String.valueOf(type));
		HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL,
				params));
		return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
				User.class);
	}

	public int getT() {
		return type;
	}

	public void setT(int type) {
		this.type = type;
	}
}
