/*
 * Asks the package manager what is installed on the device.
 */
package tv.renvalio.peterson.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class ApplicationUtils {
    /**
     * True when at least one activity takes a bare intent with this action. MATCH_DEFAULT_ONLY
     * counts only activities in the default category, which an implicit startActivity needs.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        return !context.getPackageManager().queryIntentActivities(new Intent(action),
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        try {
            // Flags 0, since only whether the package exists matters; NameNotFoundException means
            // it is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ApplicationUtils() {
    }
}
