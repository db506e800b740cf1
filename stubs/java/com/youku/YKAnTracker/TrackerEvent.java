// Stand-in for Youku's analytics SDK (an SDK jar no registry serves): records nothing.
package com.youku.YKAnTracker;

import android.content.Context;

public class TrackerEvent {
    public static void pageStart(String page, boolean isLogin) {
    }

    public static void pageExit(String page, boolean isLogin) {
    }

    public static void netRequest(String event, boolean isLogin) {
    }

    public static void netResponse(String event, String params, boolean isLogin) {
    }

    public static void backToFront(boolean isLogin) {
    }

    public static void start(boolean isLogin) {
    }

    public static void startNewSession(Context context, String pid, String guid, String uuid, String appName,
            String versionName) {
    }

    public static void exit(boolean isLogin) {
    }

    public static void stopSession() {
    }

    public static void tracker(String event, String page, String target, boolean isLogin) {
    }
}
