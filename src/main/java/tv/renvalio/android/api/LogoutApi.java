/*
 * Logs the current user out with a request that has no parameters and parses the reply into a
 * Device rather than a User.
 */
package tv.renvalio.android.api;

import android.content.Context;

import tv.renvalio.android.data.Device;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class LogoutApi extends AbsApi<Device> {

    private static final long serialVersionUID = 1L;

    private final static String URL = "http://api.example/main_api/v1/user/logout";

    public LogoutApi() {
        super();
    }

    @Override
    public ApiCallResponse<Device> call(Context context) {
        // Only the Context is given, so the request carries nothing beyond what ApiUtils.getApiUrl
        // adds to the URL.
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL, null));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, Device.class);
    }

}
