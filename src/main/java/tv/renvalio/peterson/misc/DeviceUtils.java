/*
 * Gives a device id: the Android id from secure settings, or otherwise a random UUID made once,
 * stored in this app's shared preferences and reused on later calls.
 */
package tv.renvalio.peterson.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The phone's own id (not the id the server registers for it).
 */
public final class DeviceUtils {
    public static boolean couldGetDeviceId(Context context) {
        // False means getDeviceId will fall back to the stored installation id.
        return !TextUtils.isEmpty(androidId(context));
    }

    /**
     * The phone's Android id; where it can't be had, an id made once for this installation.
     */
    public static String getDeviceId(Context context) {
        String id = androidId(context);
        if (!TextUtils.isEmpty(id)) return id;
        // Mode 0 is private to this app.
        SharedPreferences preferences = context.getSharedPreferences("DeviceUtils", 0);
        id = preferences.getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes the id before returning, so the same id is read back after a restart.
            preferences.edit().putString("installationId", id).commit();
        }
        return id;
    }

    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private DeviceUtils() {
    }
}
