/*
 * Logs a user in with the nick and password given to the constructor and parses the reply into a
 * User.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.User;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class LoginApi extends AbsApi<User> {

    private static final long serialVersionUID = 1L;

    private final static String URL = "http://api.example/main_api/v1/user/login";

    private String nick;

    private String password;

    public LoginApi(String _nick, String _password) {
        super();
        this.nick = _nick;
        this.password = _password;
    }

    @Override
    public ApiCallResponse<User> call(Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The nick travels in the URL query built by ApiUtils, while the password goes in a
        // separate form map handed to HttpRequest with the POST method, which keeps it out of the
        // URL.
        params.put("nick", nick);
        TreeMap<String, String> form = new TreeMap<String, String>();
        form.put("password", password);
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL, params), "POST", form);
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, User.class);
    }

}
