/*
 * Fetches the board list: call builds an empty parameter map, turns it into a request URL through
 * ApiUtils, and lets ApiUtils execute the request and parse the response into a Board array.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Board;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class BoardListApi extends AbsListApi<Board> {

    private static final long serialVersionUID = 1L;
    private final static String URL = "http://api.example/main_api/v1/board/";

    @Override
    public ApiCallResponse<Board[]> call(Context context) {
        // An empty map is passed here rather than null, which some sibling calls use when they
        // send no parameters.
        TreeMap<String, String> params = new TreeMap<String, String>();
        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL, params));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, Board[].class);
    }

}
