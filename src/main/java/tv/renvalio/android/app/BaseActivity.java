/*
 * Shared base for the app's activities. The first onCreate in the process configures the global
 * ImageLoader. Each lifecycle step reports to EasyTracker, paired in onStart/onStop, and to
 * MobclickAgent, paired in onResume/onPause. The helper methods build event categories prefixed
 * with the AppVersion string resource and send them through EasyTracker or LewaAnalytics.
 */
package tv.renvalio.android.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Map;

import tv.renvalio.android.peach.moviekb.R;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Static, so the image loader is configured once per process rather than once per activity; it
	 * is set to true before init runs.
	 */
	private static boolean managersInitialized = false;
	private static String TAG = tv.renvalio.android.app.BaseActivity.class.getName();

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!managersInitialized) {
			managersInitialized = true;
			File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "image/");
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
			// Memory entries are capped at 480x800, and only one size of each image is kept in
			// memory. Two low-priority threads download in FIFO order, with 10 s connect and 30 s
			// read timeouts, and cache files are named by hash code. Memory is limited to 2 MB (2
			// * 1024 * 1024) with frequency-based eviction, and the disc cache to 2048 files.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(480, 800)
					.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 75, null).threadPoolSize(2).threadPriority(Thread.MIN_PRIORITY).denyCacheImageMultipleSizesInMemory()
					.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).discCache(new FileCountLimitedDiscCache(cacheDir, 2048))
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(new BaseImageDownloader(getApplicationContext(), 10 * 1000, 30 * 1000))
					.tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(defaultOptions).build();
			imageLoader.init(config);
		}

		// Runs on every activity creation, outside the once-only block above.
		MobclickAgent.onError(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getApplicationContext()).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void trackError(String action) {
		// Example: action "load" gives the category "<AppVersion>/error/load", with empty action
		// and label strings.
		String category = new StringBuilder(getString(R.string.AppVersion)).append("/error/").append(action).toString();
		EasyTracker.getInstance(getApplicationContext()).send(MapBuilder.createEvent(category, "", "", null).build());
	}

	public void trackEvent(String page, String action) {
		String category = new StringBuilder(getString(R.string.AppVersion)).append("/click").toString();
		// For page "home" and action "play", the event has category "<AppVersion>/click" and
		// action "home_play"; the label is null.
		String act = new StringBuilder(page).append("_").append(action).toString();
		Log.d(TAG, "Tracking event: " + category + " / " + act);
		EasyTracker.getInstance(getApplicationContext()).send(MapBuilder.createEvent(category, act, null, null).build());
	}

	/**
	 * 记录用户的一个简单事件。
	 * 
	 * @param eventId
	 *            事件id
	 */
	public void trackLewaEvent(String eventId) {
		LewaAnalytics.onEvent(getApplicationContext(), eventId);
	}

	/**
	 * 记录用户的一个事件，包含附加属性信息。
	 * 
	 * @param eventId
	 *            同上
	 * @param eventMap
	 *            该事件的附加属性，包括属性名和属性值
	 */
	public void trackLewaEvent(String eventId, Map<String, String> eventMap) {
		LewaAnalytics.onEvent(getApplicationContext(), eventId, eventMap);
	}

	/**
	 * 记录用户的一个事件，包含id和标签。
	 * 
	 * @param eventId
	 *            同上
	 * @param label
	 *            该事件的标签
	 */
	public void trackLewaEvent(String eventId, String label) {
		LewaAnalytics.onEvent(getApplicationContext(), eventId, label);
	}

	public void trackPageView(String page) {
		// Page views are sent as events, not screen hits: category "<AppVersion>/<page>", action
		// "pageView".
		String category = new StringBuilder(getString(R.string.AppVersion)).append("/").append(page).toString();
		Log.d(TAG, "Tracking page view: " + category);
		EasyTracker.getInstance(getApplicationContext()).send(MapBuilder.createEvent(category, "pageView", null, null).build());
	}
}
