/*
 * Registers a user with a nickname and password and parses the reply as a User. The nickname,
 * gender and optional avatar URL go into the query string, while the password goes only into the
 * form of a POST request. setGender and setAvatarUrl take effect only if they are called before
 * call.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.User;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class RegisterApi extends AbsApi<User> {
    private static final long serialVersionUID = 1L;
    private static final String URL = "http://renvalio.in/renvalio_api/v1/user/register";
    private String nick;
    private String password;
    private String avatarUrl;
    /**
     * Stays 0 when setGender is never called, and is always sent.
     */
    private int gender;
    
    public RegisterApi(String nick, String password) {
        this.nick = nick;
        this.password = password;
    }
    
    @Override
    public ApiCallResponse<User> call(Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("gender", String.valueOf(gender));
        params.put("nick", this.nick);
        // A separate map for the POST form keeps the password out of the query parameters handed
        // to getApiUrl.
        TreeMap<String, String> form = new TreeMap<String, String>();
        form.put("password", this.password);
        if (this.avatarUrl != null) {
            params.put("avatarUrl", this.avatarUrl);
        }
        
        String url = ApiUtils.getApiUrl(context, URL, params);
        HttpRequest request = new HttpRequest(url, "POST", form);
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, User.class);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

	public String getNick() {
		return nick;
	}

	public String getPassword() {
		return password;
	}
}
