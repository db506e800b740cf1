// Stand-in for the Umeng analytics SDK (not served by any registry): records nothing; of the online
// parameters it holds the two share texts, as the Umeng console would.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, String> CONFIG_PARAMS = new HashMap<String, String>();

    static {
        CONFIG_PARAMS.put("weibo_sharing_series", "我在追《%name》，已有%followCount人一起追，快来看看吧：renvalio://series/%id");
        CONFIG_PARAMS.put("weibo_sharing_app", "推荐一个追剧神器：电视剧、电影、综艺一网打尽，快来试试吧！");
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onError(Context context) {
    }

    /**
     * Fetches nothing, unlike the SDK, which downloads online parameters; only the two fixed texts
     * exist.
     */
    public static void updateOnlineConfig(Context context) {
    }

    /** The online parameter for key: "" when none is set, never null. */
    public static String getConfigParams(Context context, String key) {
        return CONFIG_PARAMS.getOrDefault(key, "");
    }
}
