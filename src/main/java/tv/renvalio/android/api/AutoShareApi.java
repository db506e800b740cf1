/*
 * Fetches the user's automatic sharing setting with a request that carries only the identity
 * params from ApiUtils, and parses the answer into an AutoShare.
 */
package tv.renvalio.android.api;

import android.content.Context;

import tv.renvalio.android.data.AutoShare;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

/**
 * Which weibo the user's activities are shared to automatically.
 */
public class AutoShareApi extends AbsApi<AutoShare> {
    private static final long serialVersionUID = 1L;
    private final static String URL = "http://api.example/coral_api/user/auto_share";

    public AutoShareApi() {
        super();
    }

    @Override
    public ApiCallResponse<AutoShare> call(Context context) {
        // With null params, the url holds just the app, version, channel and device id.
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL, null));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, AutoShare.class);
    }
}
