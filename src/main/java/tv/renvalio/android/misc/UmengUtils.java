/*
 * Reads online configuration parameters through MobclickAgent and returns the caller's default
 * when the parameter is empty or missing.
 */
package tv.renvalio.android.misc;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

public final class UmengUtils {
    public static boolean getBooleanValue(Context ctx, String key, boolean defaultValue) {
        String value = MobclickAgent.getConfigParams(ctx, key);
        boolean ret = defaultValue;
        {
            if (!TextUtils.isEmpty(value)) {
                // "true" or "t" in any case, or "1", gives true. Any other non-empty value gives
                // false rather than the default.
                ret = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t") || value
                        .equals("1");
            }
        }
        return ret;
    }

    public static String getStringValue(Context ctx, String key, String defaultValue) {
        String value = MobclickAgent.getConfigParams(ctx, key);
        if (TextUtils.isEmpty(value)) {
            value = defaultValue;
        }
        return value;
    }

}
