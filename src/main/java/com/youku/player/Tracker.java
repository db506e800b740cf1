/*
 * Static helpers that turn user actions into analytics events made of a category, an action and a
 * label. Each specific track method fixes one of the category constants and delegates through
 * trackBtnClick, trackDrag or trackThumbnailClick to the public trackEvent. That method adds the
 * fixed value TRACKER_VALUE and hands off to the private overload, which starts a TrackerThread
 * only when isTrackerReady returns true.
 */
package com.youku.player;

import android.content.Context;

import com.youku.player.goplay.Profile;

public class Tracker {

	public static final String CATEGORY_HOME = "首页";
	public static final String CATEGORY_DETAIL = "详情";
	public static final String CATEGORY_CHANNEL = "频道";
	public static final String CATEGORY_UPLOAD = "上传";
	public static final String CATEGORY_PLAYER = "播放器";
	public static final String CATEGORY_PLAY_HISTORY = "播放历史";
	public static final String CATEGORY_PLAY_LANGUAGE = "语言";
	//跳过片头片尾
	public static final String CATEGORY_PLAY_SKIP_HEAD_AND_TAIL = "跳片头片尾";
	public static final String CATEGORY_ALWAYS_COUTINUE_PLAY = "始终连播";
	public static final String CATEGORY_CLICKS = "点击";
	public static final String CATEGORY_DRAGS = "拖动";
	public static final String LABEL_BUTTON = "按钮";
	public static final String LABEL_DRAG = "拖动";
	public static final String LABEL_THUMBNAIL = "缩略图";
	private static final int TRACKER_VALUE = 1;
	
	public static String ANALYTICS_ID = "";

	private static boolean isTrackerReady() {
			return false;
	}

	public static void startNewSession(final Context context) {
	}

	public static void stopSession() {
		
	}

	/**
	 * Reads the saved play mode through the Context and reports the always-continue toggle with an
	 * on suffix when the mode is 1, an off suffix for any other mode.
	 */
	public static void trackAlwaysCoutinuePlayBtn(final Context context) {
		if (Profile.getPlayMode(context) == 1) {
			Tracker.trackBtnClick(CATEGORY_PLAYER, CATEGORY_ALWAYS_COUTINUE_PLAY
					+ "打开");
		} else {
			Tracker.trackBtnClick(CATEGORY_PLAYER, CATEGORY_ALWAYS_COUTINUE_PLAY
					+ "关闭");
		}
	}
	
	/**
	 * All button clicks share LABEL_BUTTON, so only the category and action tell one button from
	 * another.
	 */
	public static void trackBtnClick(final String category, final String action) {
		Tracker.trackEvent(category, action, LABEL_BUTTON);
	}
	
	public static void trackDetailBtn(final String action) {
		Tracker.trackBtnClick(CATEGORY_DETAIL, action);
	}
	
	/**
	 * Drags are told apart from clicks only by LABEL_DRAG; the category and action are passed
	 * through unchanged.
	 */
	public static void trackDrag(final String category, final String action) {
		Tracker.trackEvent(category, action, LABEL_DRAG);
	}
	
	/**
	 * Public entry for every labelled event; this is the only caller of the private overload, so
	 * the value is always TRACKER_VALUE.
	 */
	public static void trackEvent(final String category, final String action, final String label) {
		Tracker.trackEvent(category, action, label, TRACKER_VALUE);
	}

	private static void trackEvent(final String category, final String action, final String label,
			final int value) {
		// Each event that passes the readiness check starts its own new TrackerThread.
		if (isTrackerReady()) {
            TrackerThread trackerThread = new TrackerThread();
            trackerThread.start();
		}
	}
	
	public static void trackHomeBtn(final String action) {
		Tracker.trackBtnClick(CATEGORY_HOME, action);
	}

	public static void trackPageView(final String pageName) {
		isTrackerReady();
	}

	public static void trackPlayHistoryBtn(final String action) {
		Tracker.trackBtnClick(CATEGORY_PLAY_HISTORY, action);
	}
	
	public static void trackPlayLanguageBtn() {
		Tracker.trackBtnClick(CATEGORY_PLAYER, CATEGORY_PLAY_LANGUAGE);
	}
	/**
	 * Unlike trackAlwaysCoutinuePlayBtn, the setting comes from Profile without a Context, and the
	 * action strings are written out in full instead of being built from
	 * CATEGORY_PLAY_SKIP_HEAD_AND_TAIL.
	 */
	public static void trackPlaySkipHeadAndTailBtn() {
		if(Profile.isSkipHeadAndTail()){
		Tracker.trackBtnClick(CATEGORY_PLAYER, "跳过片头片尾打开");
		}else{
			Tracker.trackBtnClick(CATEGORY_PLAYER, "跳过片头片尾关闭");
		}
	}
	
	public static void trackPlayerBtn(final String action) {
		Tracker.trackBtnClick(CATEGORY_PLAYER, action);
	}
	
	public static void trackPlayerDrag(final String action) {
		Tracker.trackDrag(CATEGORY_PLAYER, action);
	}
	
	public static void trackThumbnailClick(final String category, final String action) {
		Tracker.trackEvent(category, action, LABEL_THUMBNAIL);
	}
	
	public static void trackUploadBtn(final String action) {
		Tracker.trackBtnClick(CATEGORY_UPLOAD, action);
	}
}
