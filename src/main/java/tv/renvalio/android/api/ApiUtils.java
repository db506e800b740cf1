/*
 * Builds the query-string url for every API call and turns a request's answer into an
 * ApiCallResponse. getApiUrl merges the caller's params with the app's identity params. With a
 * device id, it goes through getDeviceId, which may first run a registration that
 * updateDeviceWithApiCall stores as settings. The shared state is in DataMgr: the registered
 * Device and the time it was stored, read back through getStoredDevice. The two synchronized
 * methods lock the class, so only one registration runs at a time.
 */
package tv.renvalio.android.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.Device;
import tv.renvalio.android.data.Setting;
import tv.renvalio.android.data.deserializer.DeserializerUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

/**
 * The url of each call and the parsing of its answer. Every call carries the app's identity: app
 * name, version, channel, and the id the server registered for this device.
 */
public final class ApiUtils {
    private static final String TAG = ApiUtils.class.getSimpleName();

    public static String getApiUrl(Context context, String url, SortedMap<String, String> params) {
        return getApiUrl(context, url, params, true);
    }

    /**
     * @param withDeviceId false only for device/register, which sends what this device already
     *                     holds (its id, once registered, and its push client id) instead.
     */
    public static String getApiUrl(Context context, String url, SortedMap<String, String> params,
                                   boolean withDeviceId) {
        // A TreeMap sorts the params by key. The identity keys are put after the caller's, so they
        // replace any caller value under the same name.
        TreeMap<String, String> all = new TreeMap<String, String>();
        if (params != null) all.putAll(params);
        all.put("app", context.getString(R.string.AppName));
        all.put("appVersion", context.getString(R.string.AppVersion));
        all.put("channel", getChannel(context));
        // This path may block on a registration call when no device is stored. The other path only
        // reads stored settings, so it never starts a registration.
        if (withDeviceId) {
            all.put("deviceId", getDeviceId(context));
        } else {
            Device device = getStoredDevice();
            all.put("deviceId", device == null ? null : device.getId());
            Setting clientId = DataMgr.getInstance().getSetting(Setting.NAME_NOTIFICATION_GETUI_CLIENT_ID);
            all.put("clientId", clientId == null ? null : clientId.getStringValue());
        }

        StringBuilder sb = new StringBuilder(url);
        // A url that already has a query gets '&' instead. Example: params {t=1, key=k} on a url
        // without '?' give ?app=..&appVersion=..&channel=..&deviceId=..&key=k&t=1 in key order.
        char separator = url.indexOf('?') == -1 ? '?' : '&';
        try {
            for (Map.Entry<String, String> param : all.entrySet()) {
                // Null values, such as a missing device id, client id or channel, leave the
                // parameter out entirely.
                if (param.getValue() == null) continue;
                sb.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Runs the request; a 2xx body is the data as JSON. Never null: an IO, HTTP or parse error
     * gives a failed response.
     */
    public static <T> ApiCallResponse<T> getApiCallResponseByHttpRequest(Context context, AbsApi<T> api,
                                                                         HttpRequest request, Class<T> clazz) {
        try {
            String body = request.execute();
            // A blank body counts as success with null data. Jackson's parse errors are
            // IOExceptions, so they reach the catch below together with network errors.
            T data = body.trim().length() == 0 ? null : DeserializerUtils.DEFAULT_OBJECT_MAPPER.readValue(body, clazz);
            return new ApiCallResponse<T>(api, data, true);
        } catch (IOException e) {
            Log.w(TAG, api.getClass().getSimpleName() + " failed: " + e.getMessage());
            return new ApiCallResponse<T>(api, null, false);
        }
    }

    /**
     * The id the server registered for this device; registers it first when there is none yet.
     * Null when the server can't be reached.
     */
    public static synchronized String getDeviceId(Context context) {
        Device device = getStoredDevice();
        // Registers only when nothing is stored. A failed registration stores nothing, so the next
        // call tries again.
        if (device == null) {
            updateDeviceWithApiCall(context);
            device = getStoredDevice();
        }
        return device == null ? null : device.getId();
    }

    /**
     * Registers this device, or brings the server's record of it up to date (with the push client
     * id), and keeps the answer. Blocks.
     */
    public static synchronized void updateDeviceWithApiCall(Context context) {
        ApiCallResponse<Device> response = new DeviceRegisterApi().call(context);
        if (response.isSucceeded() && response.getData() != null) {
            DataMgr.getInstance().updateSetting(new Setting(Setting.NAME_DEVICE, response.getData()));
            DataMgr.getInstance().updateSetting(new Setting(Setting.NAME_DEVICE_UPDATED_AT, System.currentTimeMillis()));
        }
    }

    private static Device getStoredDevice() {
        Setting setting = DataMgr.getInstance().getSetting(Setting.NAME_DEVICE);
        return setting == null ? null : (Device) setting.getValue();
    }

    private static String getChannel(Context context) {
        try {
            // Reads the UMENG_CHANNEL meta-data of this package. An unknown package name gives
            // null, which getApiUrl leaves out of the url.
            return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private ApiUtils() {
    }
}
