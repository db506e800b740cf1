// Stand-in for libvlc's Android helpers (shipped with the native player library): the CPU check
// (every CPU here runs the stand-in player), the API level checks and the time labels.
package org.videolan.vlc.betav7neon;

import android.content.Context;
import android.os.Build;

public class VLCUtils {
    public static boolean hasCompatibleCPU(Context context) {
        return true;
    }

    /** Why the CPU is not supported; empty, since every CPU is. */
    public static String getErrorMsg() {
        return "";
    }

    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Whether the device draws a navigation bar; the stand-in device has hardware keys. */
    public static boolean hasNavBar() {
        return false;
    }

    /** "m:ss", or "h:mm:ss" from one hour on, e.g. 300000 gives "5:00". */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        long seconds = Math.abs(millis) / 1000;
        long hours = seconds / 3600;
        String time = hours > 0
                ? String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format("%d:%02d", seconds / 60, seconds % 60);
        return negative ? "-" + time : time;
    }
}
