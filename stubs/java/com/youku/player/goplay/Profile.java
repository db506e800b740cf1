// Stand-in for the Youku player SDK's settings (an SDK jar no registry serves): play mode 0 (no
// continuous play), no skipping of head and tail, the device's API level, no partner id or GUID.
package com.youku.player.goplay;

import android.content.Context;
import android.os.Build;

public class Profile {
    public static int API_LEVEL = Build.VERSION.SDK_INT;
    public static String pid = "";
    public static String GUID = "";

    public static int getPlayMode(Context context) {
        return 0;
    }

    public static boolean isSkipHeadAndTail() {
        return false;
    }
}
