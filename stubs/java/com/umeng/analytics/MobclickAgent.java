// Stand-in for the Umeng analytics SDK (not served by any registry): records nothing, and has no
// online parameters.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onError(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    /** The online parameter for key: "" when none is set, never null. None is set here. */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
