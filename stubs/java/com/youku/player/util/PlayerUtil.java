// Stand-in for the Youku player SDK's helpers (an SDK jar no registry serves): nobody is logged in
// to Youku here.
package com.youku.player.util;

public class PlayerUtil {
    public static boolean isLogin() {
        return false;
    }
}
