/*
 * Converts between density-independent pixels and screen pixels using the display's density.
 */
package tv.renvalio.android.misc;

import android.content.Context;

public final class DensityUtil {
    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dip at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private DensityUtil() {
    }
}
