/*
 * Reports whether the current connection is a mobile data connection.
 */
package tv.renvalio.android.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class InfoQuery {
    /**
     * Whether the phone is online through the mobile network (2G/3G) rather than Wi-Fi.
     */
    public static boolean checkIs3Gand2G(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service, no active network or a disconnected one gives false. A
        // connected Wi-Fi network also gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private InfoQuery() {
    }
}
