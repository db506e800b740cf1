// Stand-in for the Lewa analytics SDK (not served by any registry): records nothing.
package tv.renvalio.android.app;

import android.content.Context;

import java.util.Map;

public class LewaAnalytics {
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> eventMap) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
