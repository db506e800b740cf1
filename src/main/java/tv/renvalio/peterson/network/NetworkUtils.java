/*
 * Helpers around URLs and the device's connection: splitting a URL's query into decoded
 * parameters, and asking ConnectivityManager whether a network is connected and whether it is
 * Wi-Fi.
 */
package tv.renvalio.peterson.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NetworkUtils {
    /**
     * The decoded values of each parameter in the url's query, in their order.
     */
    public static Map<String, List<String>> getQueryParams(String url) {
        // Worked: "x?a=1&b&&a=x+y#f" gives a=["1", "x y"] and b=[""]; the empty pair is skipped,
        // the fragment ignored, a repeated key collects its values in order, and a key without '='
        // gets an empty value. A URL without '?' gives an empty map.
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        int start = url.indexOf('?');
        if (start == -1) return params;
        int end = url.indexOf('#', start);
        for (String pair : url.substring(start + 1, end == -1 ? url.length() : end).split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq == -1 ? pair : pair.substring(0, eq));
            List<String> values = params.get(key);
            if (values == null) {
                values = new ArrayList<String>();
                params.put(key, values);
            }
            values.add(eq == -1 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            // Every Java platform must support UTF-8, so the exception is not expected here.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network; both callers then
        // answer false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private NetworkUtils() {
    }
}
