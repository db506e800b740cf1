// Stand-in for the Google Analytics v3 SDK (not served by any registry): records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance(Context context) {
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }

    /**
     * Drops the hit, which the SDK would queue for dispatch.
     */
    public void send(Map<String, String> params) {
    }
}
