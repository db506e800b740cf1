/*
 * Accumulates named counters locally and reports them to the counter endpoint in one request.
 * addCount adds to a per-key total in the data map; call serializes the whole map as a JSON object
 * into a single data query parameter, empties the map, and sends the request, so each call reports
 * only what was added since the previous one.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

import tv.renvalio.android.data.Activity;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class CountApi extends AbsApi<Activity> {

    private static final long serialVersionUID = 1L;

    private final static String URL = "http://api.example/coral_api/counter/count";

    private HashMap<String, Integer> data;

    public CountApi() {
        super();
        data = new HashMap<String, Integer>();
    }

    /**
     * 增加计数一次
     * 
     * @param key
     */
    public void addCount(String key) {
        addCount(key, 1);
    }

    /**
     * 增加计数count次
     * 
     * @param key
     * @param count
     */
    public void addCount(String key, int count) {
        // Missing keys start at zero, so addCount("x", 3) followed by addCount("x", 2) leaves x at
        // 5; a negative count lowers the total.
        int originCount;
        if (data.containsKey(key)) {
            originCount = data.get(key);
        } else {
            originCount = 0;
        }
        data.put(key, originCount += count);
    }

    @Override
    public ApiCallResponse<Activity> call(Context context) {
        // With nothing recorded no request is made and null is returned, so callers must handle a
        // null response.
        if (data.size() == 0) {
            return null;
        } else {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("data", new JSONObject(data).toString());

            // 清空之前的数据
            data.clear();

            HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL, params));
            return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, Activity.class);
        }

    }

    /**
     * @return data
     */
    public HashMap<String, Integer> getData() {
        return data;
    }

    /**
     * @param data 要设置的 data
     */
    public void setData(HashMap<String, Integer> data) {
        this.data = data;
    }

}
