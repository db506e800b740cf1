/*
 * Pages through the activities of one device, optionally limited to a set of activity types.
 * Device id, type codes and paging window are fixed at construction (offset 0 and limit 20 by
 * default); call sends limit, offset and the types as query parameters, substitutes the device id
 * into the :deviceId path segment and parses the reply into an Activity array.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Activity;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.HttpRequest;

public class DeviceActivityApi extends AbsListApi<Activity> {

    public static final int DEFAULT_LIMIT = 20;

    public static final int DEFAULT_OFFSET = 0;

    private static final long serialVersionUID = 1L;

    private final static String URL = "http://api.example/coral_api/device/:deviceId/activity/";

    private final int[] types;

    private final String deviceId;

    public DeviceActivityApi(String _deviceId, int[] _types) {
        this(_deviceId, _types, DEFAULT_OFFSET);
    }

    public DeviceActivityApi(String _deviceId, int[] _types, int _offset) {
        this(_deviceId, _types, _offset, DEFAULT_LIMIT);
    }

    public DeviceActivityApi(String _deviceId, int[] _types, int _offset, int _limit) {
        this.deviceId = _deviceId;
        this.types = _types;
        this.limit = _limit;
        this.offset = _offset;
    }

    @Override
    public ApiCallResponse<Activity[]> call(Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));
        // A null types array omits the t parameter; otherwise the codes go to
        // JavaLangUtils.implode with a comma separator.
        if (types != null) {
            params.put("t", JavaLangUtils.implode(types, ","));
        }

        String _deviceId = deviceId;

        // The id "-" is swapped for the device id ApiUtils reports for this app, so callers need
        // not look it up; any other value is used as given.
        if ("-".equals(deviceId)) {
            // 使用App中的device
            _deviceId = ApiUtils.getDeviceId(context);
        }

        HttpRequest request = new HttpRequest(ApiUtils.getApiUrl(context, URL.replace(":deviceId",
                _deviceId), params));
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request, Activity[].class);
    }

    /**
     * @return deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return types
     */
    public int[] getT() {
        return types;
    }

}
