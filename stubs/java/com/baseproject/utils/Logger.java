// Stand-in for the Youku SDK's logger (not served by any registry): writes to android.util.Log.
package com.baseproject.utils;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
