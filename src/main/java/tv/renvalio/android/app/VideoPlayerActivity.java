/*
 * Runs full-screen landscape playback of one video, which may be split into several sections, on a
 * LibVLC player. onCreate reads the intent extras and wires a VideoLoader; onResume picks the
 * section to load and onFinishLoading hands the resolved URL to playUrl. Player events arrive
 * through VideoPlayerEventHandler, and overlay, progress, alert and caching timers run through the
 * static mHandler, whose messages carry the activity in obj. Saved play records let a later visit
 * resume at the stored section and position. A series lookup and a selection API call offer the
 * next episode once the last section ends.
 */
package tv.renvalio.android.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.videolan.vlc.betav7neon.EventManager;
import org.videolan.vlc.betav7neon.LibVLC;
import org.videolan.vlc.betav7neon.LibVlcException;
import org.videolan.vlc.betav7neon.VLCUtils;
import org.videolan.vlc.betav7neon.WeakHandler;

import tv.renvalio.android.api.CacheVideoUrlApi;
import tv.renvalio.android.api.SeriesShowApi;
import tv.renvalio.android.api.VideoParsePlayUrlApi;
import tv.renvalio.android.api.VideoPlaySelectionApi;
import tv.renvalio.android.data.Quality;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Video;
import tv.renvalio.android.data.VideoPlayRecord;
import tv.renvalio.android.data.VideoPlaySelectionItem;
import tv.renvalio.android.misc.CounterUtils;
import tv.renvalio.android.misc.InfoQuery;
import tv.renvalio.android.misc.VideoPlayRecordUtils;
import tv.renvalio.android.ocher.download.VideoDownloadService;
import tv.renvalio.android.peach.moviekb.OcherUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.widget.OnPlayerControlListener;
import tv.renvalio.android.widget.PlayerControl;
import tv.renvalio.android.widget.VideoLoader;
import tv.renvalio.android.widget.VideoLoader.OnLoadListener;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

public class VideoPlayerActivity extends BaseActivity implements
		NetworkMgr.OnApiCallFinishedListener {
	public static final String TAG = "HH_VLC/VideoPlayerActivity";
	public final static String ACTIVITY_VERSION_CODE = "1";
	public static final int SHOW_ALERT = 9;
	public static final int INTENT_RESULT_SUCCEEDED = 0;
	private static final String GA_PREFIX = "play";

	private static final int SURFACE_BEST_FIT = 2;
	private static final int SURFACE_FIT_HORIZONTAL = 4;
	private static final int SURFACE_FIT_VERTICAL = 5;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 0;
	private static final int SURFACE_4_3 = 1;
	private static final int SURFACE_ORIGINAL = 6;
	private SharedPreferences sharedPreferences;
	/**
	 * Chooses one of the SURFACE_* scaling modes that changeSurfaceSize switches on; it starts at
	 * best fit, which keeps the video's aspect ratio inside the screen.
	 */
	private int mCurrentSize = SURFACE_BEST_FIT;
	private static final int SURFACE_SIZE = 7;

	/**
	 * Both values are milliseconds: the overlay hides 4 s after showOverlay(), and
	 * OVERLAY_INFINITE (one hour) keeps it up while the seek bar or wheel is in use.
	 */
	private static final int OVERLAY_TIMEOUT = 4000;
	private static final int OVERLAY_INFINITE = 3600000;
	/**
	 * These codes share the "what" space of mHandler with SURFACE_SIZE (7) and the public
	 * SHOW_ALERT (9), so each code must stay distinct.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int FADE_OUT_INFO = 4;
	private static final int HIDE_NAV = 5;
	private static final int CACHE_VIDEO = 10;
	// 视频清晰度
	private int defaultQuality = -1;

	// video section
	private int number = 0;
	/**
	 * Set from the "sectionCount" extra but replaced by the playlist length when "videoPlayUris"
	 * is given; onResume treats a value of 1 or less plus a direct URL as a single-section video.
	 */
	private int sectionCount;
	private List<Quality> qualities;
	private String[] playList;
	private SeriesShowApi seriesShowApi;
	private VideoPlaySelectionApi playSelectionAPI;
	private PopupWindow popupWindow;
	private TextView[] menuText;
	/**
	 * endReached only offers to play the next episode when this is 3; any other value closes the
	 * screen at the end of the last section.
	 */
	private int pageType; // 页面来源
	/**
	 * Set while a vertical slide is in progress so that ACTION_UP in onTouchEvent ends the gesture
	 * instead of toggling the overlay.
	 */
	boolean isScroll = false;

	private AudioManager mAudioManager;
	private int mMaxVolume;
	/**
	 * -1 means no slide is in progress; the first slide step captures the current volume or
	 * brightness, and endGesture resets both to -1.
	 */
	private int mVolume = -1;
	private float mBrightness = -1f;
	/**
	 * Static, so it keeps no reference to any one activity; each message names its target in
	 * msg.obj, and messages for an activity that is finishing are dropped.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!(msg.obj instanceof VideoPlayerActivity))
				return;

			VideoPlayerActivity activity = (VideoPlayerActivity) msg.obj;
			if (activity.isFinishing())
				return;
			switch (msg.what) {
			case SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			case SHOW_PROGRESS:
				int pos = activity.setOverlayProgress();
				Log.i("Handler", "Update " + pos);
				// Reschedules itself aligned to the next whole second of playback: at pos 12345 ms
				// the next update comes 1000 - 345 = 655 ms later, near 13000 ms.
				if (activity.canShowProgress()) {
					msg = obtainMessage(SHOW_PROGRESS, activity);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			case FADE_OUT_INFO:
				activity.fadeOutInfo();
				break;
			case HIDE_NAV:
				Log.i("Handler", "HIDE_NAV ");
				activity.dimStatusBar(true);
				break;
			case SHOW_ALERT:
				Log.i(TAG, "Hanlder show alert");
				activity.showAlert();
				break;
			// Sent once, 10 s after onCreate; the URL is reported only if playback has actually
			// started and is running at that moment.
			case CACHE_VIDEO:
				if (activity.mLibVLC.getPosition() > 0
						&& activity.mLibVLC.isPlaying()) {
					activity.cacheVideoUrl();
				}
				break;
			// Hides the overlay with its fade animation and closes the quality popup along with
			// it.
			case FADE_OUT:
				activity.hideOverlay(false);
				if (activity.popupWindow != null
						&& activity.popupWindow.isShowing())
					activity.popupWindow.dismiss();
				return;
			}
		}
	};
	private boolean isStarted;
	private Series series;
	private List<String> videoIds;
	private String seriesId;
	private String seriesName;
	private String videoId;
	private String videoPageUrl;
	private String title;
	private String source;
	private Date startLoadingVideoTime;
	private Date startPlayingTime;

	/**
	 * Returns false when VLCUtils reports the CPU as unsupported, logging its error message first.
	 */
	private static boolean checkCompatibility(Context context) {
		boolean retval = true;

		if (!VLCUtils.hasCompatibleCPU(context)) {
			Log.e(TAG, VLCUtils.getErrorMsg());
			retval = false;
		}
		return retval;
	}

	/**
	 * Yields the class name followed by "_1"; endReached passes this to the selection API as the
	 * accepted URL prefix.
	 */
	public static String getPlayableUrlPrefixes() {
		return VideoPlayerActivity.class.getName() + "_1";
	}

	private TextView qualityText;
	/**
	 * Each quality button carries its Quality in its tag; picking a different one moves the red
	 * highlight to it and reloads the current section at that quality, while picking the current
	 * one only closes the popup.
	 */
	private final OnClickListener menuClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Quality q = (Quality) v.getTag();
			if (defaultQuality != q.getType()) {
				// Finds the button whose tag matches the old defaultQuality and restores its
				// normal background before the new button is highlighted.
				for (int i = 0; i < menuText.length; i++) {
					Quality tq = (Quality) menuText[i].getTag();
					if (tq.getType() == defaultQuality) {
						menuText[i]
								.setBackgroundResource(R.drawable.qulity_text_bg_normal);
						break;
					}
				}
				v.setBackgroundResource(R.drawable.select_definition_redbg);
				qualityText.setText(q.getText());
				defaultQuality = q.getType();
				// 如果还未播放完则重新从当前位置开始播放
				if (mLibVLC.getLength() - mLibVLC.getTime() >= 5 * 1000
						|| videoLoader.getSection() + 1 < videoLoader
								.getSectionCount()) {
					saveVideoPlayRecord();
				}
				// Because isNewSection is false here, onFinishLoading finds the record just saved
				// and resumes at the same position at the new quality.
				videoLoader.reloadSection(defaultQuality);
				popupWindow.dismiss();
			} else {
				popupWindow.dismiss();
			}
		}
	};

	/**
	 * With no qualities the quality label is hidden and popupWindow stays null, so menuText and
	 * popupWindow exist only when at least one quality was passed in.
	 */
	private void initPopView() {
		if (qualities == null || qualities.size() == 0) {
			qualityText.setVisibility(View.GONE);
		} else {
			// 初始化选择区域
			View popView = getLayoutInflater().inflate(
					R.layout.quality_pop_layout, null);
			// Qualities are mapped to these four layout buttons in list order; buttons without a
			// quality keep their layout visibility.
			int[] menuids = { R.id.Button1, R.id.Button2, R.id.Button3,
					R.id.Button4 };
			this.menuText = new TextView[qualities.size()];
			for (int i = 0; i < qualities.size(); i++) {
				this.menuText[i] = ((TextView) popView.findViewById(menuids[i]));
				this.menuText[i].setText(qualities.get(i).getText());
				this.menuText[i].setVisibility(View.VISIBLE);
				this.menuText[i].setTag(qualities.get(i));
				this.menuText[i].setOnClickListener(this.menuClick);
				if (qualities.get(i).getType() == defaultQuality) {
					this.menuText[i]
							.setBackgroundResource(R.drawable.select_definition_redbg);
				}
			}
			// The popup is 200 px wide and as tall as its content; outside touches dismiss it.
			popupWindow = new PopupWindow(popView, 200,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
		}
	}

	private LibVLC mLibVLC;
	private SurfaceView mSurface;
	private SurfaceHolder mSurfaceHolder;
	private View mOverlayHeader;
	private View mOverlay;
	private TextView mSysTime;
	private TextView mTime;
	private TextView mLength;
	private TextView mInfo;
	private LinearLayout mInfoContainer;
	private ProgressBar mLoadingIndicator;
	private SeekBar mSeekbar;

	private PlayerControl mControls;
	private RelativeLayout mVolumeBrightnessLayout;
	private ImageView mOperationBg;
	private TextView mOperationText;
	private boolean mShowing;
	private boolean mDragging;
	private GestureDetector mGestureDetector;
	private MediaController mMediaController;

	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoSarNum;
	private int mVideoSarDen;

	private String videoPlayUrl;

	private VideoLoader videoLoader;

	private final Handler eventHandler = new VideoPlayerEventHandler(this);
	private boolean isDownloadResponse = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-sends the last known video size so changeSurfaceSize recomputes the layout for the
		// new screen orientation.
		setSurfaceSize(mVideoWidth, mVideoHeight, mVideoSarNum, mVideoSarDen);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Handle libvlc asynchronous events
	 */
	private static class VideoPlayerEventHandler extends
			WeakHandler<VideoPlayerActivity> {
		public VideoPlayerEventHandler(VideoPlayerActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoPlayerActivity activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			// LibVLC events arrive as a Bundle with an int "event"; the switch logs most of them
			// and acts on playing, stopped and end-reached.
			switch (msg.getData().getInt("event")) {
			case EventManager.MediaPlayerBuffering:
				Log.i(TAG, "MediaPlayerBuffering");
				break;
			case EventManager.MediaPlayerPlaying:
				Log.i(TAG, "MediaPlayerPlaying");
				if (activity.mLibVLC.isPlaying())
					activity.hideLoadingTips();
				// startPlayingTime is set only on the first playing event of this activity, so
				// later pauses and resumes keep the first start time.
				if (activity.startPlayingTime == null) {
					activity.startPlayingTime = new Date();
					Date now = new Date();
					long videoParseTime = (now.getTime() - activity.startLoadingVideoTime
							.getTime()) / 1000;
				}
				// isStartNewVideo is set true by every onResume, so the "_startWatch" count fires
				// once per resume, on the first playing event after it.
				if (activity.isStartNewVideo) {
					CounterUtils
							.countEvent(
									"play",
									(TextUtils.isEmpty(activity.source) ? "N/A"
											: activity.source) + "_startWatch");
					activity.isStartNewVideo = false;
				}
				break;
			case EventManager.MediaPlayerPaused:
				Log.i(TAG, "MediaPlayerPaused");
				break;
			case EventManager.MediaPlayerStopped:
				Log.i(TAG, "MediaPlayerStopped");
				if (activity.startPlayingTime != null) {
					Date now = new Date();
					long playTime = (now.getTime() - activity.startPlayingTime
							.getTime()) / 1000;
					// Rounds the session length down to a 30-minute bucket: playTime 4000 s gives
					// "3600-5399".
					if (playTime >= 1800) {
						String s = String.valueOf(playTime / 1800 * 1800)
								+ "-"
								+ String.valueOf(((playTime / 1800) + 1) * 1800
										- 1);
					}
				}
				break;
			case EventManager.MediaPlayerEndReached:
				Log.i(TAG, "MediaPlayerEndReached");
				activity.endReached();
				break;
			case 274:
				activity.handleVout(msg);
				break;
			default:
				Log.e(TAG, String.format("Event not handled (0x%x)", msg
						.getData().getInt("event")));
				break;
			}
			// Runs after every event, handled or not, so the play/pause button follows the player
			// state.
			activity.updateOverlayPausePlay();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置播放视频为横屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Keeps the screen awake for the whole activity window; the surface's own keep-screen-on
		// flag is toggled separately by play, pause and onPause.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.player);
		// Registered here and removed in onDestroy; every finished API call reaches
		// onApiCallFinished, which filters by API object.
		NetworkMgr.getInstance().addOnApiCallFinishedListener(this);

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		mMediaController = new MediaController(this);

		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		mVolumeBrightnessLayout = (RelativeLayout) findViewById(R.id.player_voice_layout);
		mOperationBg = (ImageView) findViewById(R.id.player_voice_image);
		mOperationText = (TextView) findViewById(R.id.player_voice_text);

		// Optional extras are read only when present, so pageType, number and defaultQuality keep
		// their defaults (0, 0, -1) when the caller leaves them out.
		seriesId = (String) getIntent().getSerializableExtra("seriesId");
		if (getIntent().getSerializableExtra("type") != null)
			pageType = (Integer) getIntent().getSerializableExtra("type"); // 获取视频播放页列表的来源
		if (getIntent().getSerializableExtra("source") != null)
			source = (String) getIntent().getSerializableExtra("source");

		if (getIntent().getSerializableExtra("quality") != null)
			qualities = (List<Quality>) getIntent().getSerializableExtra(
					"quality");
		if (getIntent().getSerializableExtra("default_quality") != null)
			defaultQuality = (Integer) getIntent().getSerializableExtra(
					"default_quality");

		seriesName = (String) getIntent().getSerializableExtra("seriesName");
		videoId = (String) getIntent().getSerializableExtra("videoId");
		videoPlayUrl = (String) getIntent().getSerializableExtra("videoPlayUrl");
		// 保存section信息
		if (getIntent().getSerializableExtra("section") != null)
			number = (Integer) getIntent().getSerializableExtra("section");
		// 保存sectionCount信息
		if (getIntent().getSerializableExtra("sectionCount") != null)
			sectionCount = getIntent().getExtras().getInt("sectionCount");
		// 保存playlist信息
		if (getIntent().getSerializableExtra("videoPlayUris") != null) {
			playList = (String[]) getIntent().getSerializableExtra(
					"videoPlayUris");
			sectionCount = playList.length;
		}

		videoPageUrl = (String) getIntent().getSerializableExtra("videoPageUrl");
		title = (String) getIntent().getSerializableExtra("title");
		String startLoadingVideoTimeString = (String) getIntent()
				.getSerializableExtra("startLoadingVideoTime");
		// The loading start time travels as a string of epoch milliseconds; without it the load is
		// timed from now.
		if (startLoadingVideoTimeString == null) {
			startLoadingVideoTime = new Date();
		} else {
			startLoadingVideoTime = new Date(
					Long.parseLong(startLoadingVideoTimeString));
		}

		isNewSection = false;
		sharedPreferences = getSharedPreferences("Setting",
				Context.MODE_PRIVATE);
		// When the "3G" setting is false, a mobile-data warning is scheduled further down.
		boolean GAllowed = sharedPreferences.getBoolean("3G", false);
		// Check device compatibility
		if (!checkCompatibility(getApplicationContext())) {
			Toast.makeText(this, "抱歉，播放器与您的设备不兼容...", Toast.LENGTH_LONG)
					.show();
			// finish() does not return from onCreate, so the rest of the setup still runs on an
			// incompatible device.
			finish();
		} else if (VLCUtils.isICSOrLater()) {
			getWindow()
					.getDecorView()
					.findViewById(android.R.id.content)
					.setOnSystemUiVisibilityChangeListener(
							new OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(int visibility) {
									// mUiVisibility starts at -1, so the first callback always
									// counts as a change; when the system bars reappear with the
									// overlay hidden, the overlay is shown and HIDE_NAV dims the
									// bars again after 4 s.
									if (visibility != mUiVisibility) {
										setSurfaceSize(mVideoWidth,
												mVideoHeight, mVideoSarNum,
												mVideoSarDen);
										if (visibility == View.SYSTEM_UI_FLAG_VISIBLE
												&& !mShowing) {
											showOverlay();
											mHandler.sendMessageDelayed(
													mHandler.obtainMessage(
															HIDE_NAV,
															VideoPlayerActivity.this),
													OVERLAY_TIMEOUT);
										}
										mUiVisibility = visibility;
									}
								}
							});
		}
		mOverlayHeader = findViewById(R.id.player_overlay_header);
		mOverlay = findViewById(R.id.player_overlay);

		mSysTime = (TextView) findViewById(R.id.player_overlay_systime);
		mTime = (TextView) findViewById(R.id.player_overlay_time);
		mLength = (TextView) findViewById(R.id.player_overlay_length);
		mInfo = (TextView) findViewById(R.id.player_overlay_info);
		mInfoContainer = (LinearLayout) findViewById(R.id.player_overlay_info_container);
		mLoadingIndicator = (ProgressBar) findViewById(R.id.loading_progress_bar);

		// The loader resolves section URLs for videoId through this parse API at the chosen
		// quality; a playlist, if given, is handed to it below.
		VideoParsePlayUrlApi videoParsePlayUrlApi = new VideoParsePlayUrlApi(
				new String[] { videoId });
		videoParsePlayUrlApi.setQuality(defaultQuality);
		videoLoader = new VideoLoader(getApplicationContext(),
				videoParsePlayUrlApi);
		qualityText = (TextView) findViewById(R.id.QualityText);
		mControls = new PlayerControl(this);
		if (!TextUtils.isEmpty(videoPageUrl)) {
			((TextView) findViewById(R.id.original_url)).setText("源地址: "
					+ videoPageUrl);
			((TextView) findViewById(R.id.original_url))
					.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.original_url))
					.setVisibility(View.GONE);
		}

		// Playlist videos offer neither download nor quality choice, since their section URLs are
		// fixed by the caller.
		if (playList != null && playList.length > 0) {
			findViewById(R.id.DownBtn).setVisibility(View.INVISIBLE);
			qualityText.setVisibility(View.GONE);
			videoLoader.setPlayList(playList);
		}
		if (seriesId == null || seriesName == null) {
			findViewById(R.id.DownBtn).setVisibility(View.INVISIBLE);
		}

		mControls.setOnPlayerControlListener(mPlayerControlListener);
		FrameLayout mControlContainer = (FrameLayout) findViewById(R.id.player_control);
		mControlContainer.addView(mControls);
		mSurface = (SurfaceView) findViewById(R.id.player_surface);
		mSurfaceHolder = mSurface.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		mSurfaceHolder.addCallback(mSurfaceCallback);
		mSeekbar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
		mSeekbar.setOnSeekBarChangeListener(mSeekListener);
		initPopView();
		qualityText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent(GA_PREFIX, "size");
				if (qualities == null || qualities.size() == 0)
					return;
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else if (popupWindow != null && !popupWindow.isShowing()) {
					popupWindow.showAtLocation(mSurface, Gravity.RIGHT, 0, 0);
				}
			}
		});
		if (defaultQuality != -1 && qualities != null) {
			for (int i = 0; i < qualities.size(); i++) {
				if (defaultQuality == qualities.get(i).getType()) {
					qualityText.setText(qualities.get(i).getText());
				}
			}
		}
		findViewById(R.id.backText).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent(GA_PREFIX, "exit");
				finish();
			}
		});
		findViewById(R.id.DownBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Limits each activity instance to one download request; later taps only show a
				// toast.
				if (isDownloadResponse) {
					Toast.makeText(VideoPlayerActivity.this, "重复任务添加失败:)",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							VideoDownloadService.class);
					intent.putExtra("type", 2);
					intent.putExtra("seriesId", seriesId);
					intent.putExtra("videoId", videoId);
					intent.putExtra("seriesName", seriesName);
					intent.putExtra("title", TextUtils.isEmpty(title) ? seriesName
							: title);
					intent.putExtra("videoPageUrl", videoPageUrl);
					startService(intent);
					isDownloadResponse = true;
					trackEvent(GA_PREFIX, "download");
					CounterUtils.countEvent("play", new String[] {
							"download_video",
							"start_video_download#" + videoId });
					Toast.makeText(VideoPlayerActivity.this, "离线任务添加成功:)",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Download stays hidden when enableDownload returns false, even if a series is known.
		if (!OcherUtils.enableDownload(getApplicationContext())) {
			findViewById(R.id.DownBtn).setVisibility(View.INVISIBLE);
		}

		// On LibVlcException, mLibVLC stays null and the screen closes, as on an incompatible
		// device: onResume and onPause never run, mHandler drops its messages, and onDestroy,
		// setOverlayProgress and updateOverlayPausePlay check for null.
		try {
			LibVLC.useIOMX(this);
			mLibVLC = LibVLC.getInstance(this);
		} catch (LibVlcException e) {
			e.printStackTrace();
			Toast.makeText(this, "抱歉，播放器与您的设备不兼容...", Toast.LENGTH_LONG)
					.show();
			finish();
		}
		EventManager em = EventManager.getInstance();
		// eventHandler receives LibVLC events until onDestroy removes it.
		em.addHandler(eventHandler);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		showTitle();

		// The series lookup runs in the background; its result fills videoIds, which endReached
		// uses to offer the next episode.
		if (seriesId != null) {
			loadSeries(seriesId);
		}

		videoLoader.setOnLoadListener(new OnLoadListener() {
			@Override
			public void onFinishLoading(VideoLoader videoLoader, int section,
					String videoUrl) {
				// The overlay appears 3 s after each section finishes loading, giving playback
				// time to start under the loading tip.
				mOverlay.postDelayed(new Runnable() {
					@Override
					public void run() {
						showOverlay();
					}
				}, 3000L);

				if (section == 0 && !TextUtils.isEmpty(videoPageUrl)) {
					Toast.makeText(VideoPlayerActivity.this,
							"视频来源：" + videoPageUrl, 5000).show();
				}

				VideoPlayRecord videoPlayRecord = VideoPlayRecordUtils
						.getVideoPlayRecordByVideoPageUrl(videoPageUrl);
				// A stored record is used only when this load is not a deliberate section change
				// and its position is a fraction between 0 and 1; a stored 0.4 makes playback
				// start 40% into the section.
				if (!isNewSection && videoPlayRecord != null
						&& videoPlayRecord.getPosition() >= 0
						&& videoPlayRecord.getPosition() <= 1) {
					Toast.makeText(VideoPlayerActivity.this, "接着上次继续播放 ...",
							Toast.LENGTH_SHORT).show();
					playUrl(videoUrl, videoPlayRecord.getPosition());
				} else {
					isNewSection = false;
					playUrl(videoUrl);
				}

				// With 3 sections, section 1 shows both buttons; section 2 hides next and section
				// 0 hides previous, using INVISIBLE so the layout keeps their space.
				if (videoLoader.getSectionCount() <= 1) {
					// 分段数不大于1，隐藏掉播放器控制栏中的下一集和上一集按钮
					mControls.setNextButtonVisibility(View.GONE);
					mControls.setPreviousButtonVisibility(View.GONE);
				} else {
					// 分段数大于1，隐藏或者显示播放器控制栏中的下一集和上一集按钮
					if (section + 1 < videoLoader.getSectionCount()) {
						mControls.setNextButtonVisibility(View.VISIBLE);
					} else {
						mControls.setNextButtonVisibility(View.INVISIBLE);
					}
					if (section > 0) {
						mControls.setPreviousButtonVisibility(View.VISIBLE);
					} else {
						mControls.setPreviousButtonVisibility(View.INVISIBLE);
					}
				}
				// The loading tip stays until the playing event calls hideLoadingTips.
				showLoadingTips();
				showTitle();
			}

			@Override
			public void onStartLoading(VideoLoader videoLoader, int section) {
				hideOverlay(false);
				showInfo("正在载入视频，请稍后...");
			}

			@Override
			public void onLoadingError(VideoLoader videoLoader) {
				// A failed URL resolution closes the player.
				finish();
			}
		});
		// On 2G/3G, and only when the "3G" setting is off, the data-cost warning appears 5 s after
		// start.
		if (!GAllowed && InfoQuery.checkIs3Gand2G(this)) {
			mHandler.sendMessageDelayed(
					mHandler.obtainMessage(SHOW_ALERT, this), 5 * 1000);
		}
		// Scheduled once per onCreate; the handler reports the URL only if playback is running by
		// then.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(CACHE_VIDEO, this),
				10 * 1000);

		// 记录视频播放页面浏览量
		CounterUtils.countEvent("play", (TextUtils.isEmpty(source) ? "N/A"
				: source) + "_pageView");
	}

	/**
	 * Undoes onCreate's registrations: stops the player, closes the popup, unregisters the API and
	 * event listeners and releases the loader.
	 */
	@Override
	protected void onDestroy() {
		if (mLibVLC != null) {
			mLibVLC.stop();
		}
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
		videoLoader.release();
		EventManager em = EventManager.getInstance();
		em.removeHandler(eventHandler);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		KeyguardManager kgMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// Work is skipped when the keyguard is up, so a pause caused by locking the screen leaves
		// the player and its state alone.
		boolean showing = kgMgr.inKeyguardRestrictedInputMode();
		// 用于手机锁屏时判断
		if (!showing) {
			// isStarted false makes playUrl skip media loads that finish while the activity is in
			// the background.
			isStarted = false;
			Log.i(TAG, "onStop");
			// 如果还未播放完毕则记录播放记录
			if (mLibVLC.getLength() - mLibVLC.getTime() >= 5 * 1000
					|| videoLoader.getSection() + 1 < videoLoader
							.getSectionCount()) {
				// A record is kept only when at least 5 s remain or later sections exist, so a
				// finished video leaves no resume point behind.
				saveVideoPlayRecord();
			}
			if (mLibVLC.isPlaying()) {
				mLibVLC.stop();
			}
			mSurface.setKeepScreenOn(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		KeyguardManager kgMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		boolean showing = kgMgr.inKeyguardRestrictedInputMode();
		// 用于手机锁屏时判断
		if (!showing) {
			showLoadingTips();
			dimStatusBar(true);
			isStarted = true;
			// A single-section video with a known URL skips loading and feeds that URL straight to
			// onFinishLoading; otherwise the loader resolves the stored section, or section 0.
			if (sectionCount <= 1 && !TextUtils.isEmpty(videoPlayUrl)) {
				videoLoader.setSection(0);
				videoLoader.setSectionCount(sectionCount);
				videoLoader.notifyOnFinishLoading(0, videoPlayUrl);
			} else {
				if (playList != null) {
					videoLoader.setSectionCount(playList.length);
				}
				// Resumes at the section saved by onPause or by a quality switch; the position
				// inside it is restored in onFinishLoading.
				VideoPlayRecord record = VideoPlayRecordUtils
						.getVideoPlayRecordByVideoPageUrl(videoPageUrl);
				if (record != null) {
					videoLoader.loadSection(record.getSection());
				} else {
					videoLoader.loadSection(0);
				}
			}
			// 统计视频页面访问量
			trackPageView(GA_PREFIX);
		}
		// Set even when the keyguard is up, so the next playing event counts a new watch.
		isStartNewVideo = true;
	}

	/**
	 * Touch events
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DisplayMetrics screen = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screen);

		// Slides go to the gesture detector. ACTION_UP ends a slide, or else toggles the overlay.
		// Returning false leaves the event unconsumed.
		mGestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (isScroll) {
				endGesture();
				break;
			}
			if (!mShowing) {
				showOverlay();
			} else {
				hideOverlay(true);
				if (VLCUtils.isICSOrLater()) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(HIDE_NAV, this),
							OVERLAY_TIMEOUT);
				}
			}
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
			break;
		}
		return false;
	}

	/**
	 * Slide up or down
	 * 
	 * @param percent
	 */
	private void onVolumeSlide(float percent) {
		mOperationBg.setImageResource(R.drawable.playvideo_voice_icon);
		mVolumeBrightnessLayout.setVisibility(View.VISIBLE);

		if (mVolume == -1) {
			mVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;
		}

		// percent is the slide height as a fraction of the screen: with max volume 15, start
		// volume 5 and an upward slide of 0.2, index = 3 + 5 = 8, clamped to 0..15.
		int index = (int) (percent * mMaxVolume) + mVolume;
		if (index > mMaxVolume)
			index = mMaxVolume;
		else if (index < 0)
			index = 0;

		// change volume
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		mOperationText.setText("音量：" + index);
	}

	private void onBrightnessSlide(float percent) {
		// A window brightness of zero or below, which includes the window's default setting, is
		// taken as 0.5 for the start value.
		if (mBrightness < 0) {
			mBrightness = getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.00f)
				mBrightness = 0.50f;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;
			mOperationBg.setImageResource(R.drawable.playvideo_light_icon);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		// The slide adds to the start brightness: 0.5 plus 0.3 gives 0.8, shown as 80, clamped to
		// 0.01..1.0 so the screen never goes fully dark.
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f)
			lpa.screenBrightness = 1.0f;
		else if (lpa.screenBrightness < 0.01f)
			lpa.screenBrightness = 0.01f;
		getWindow().setAttributes(lpa);
		mOperationText.setText("亮度："
				+ (int) (lpa.screenBrightness * 100));
	}

	private class MyGestureListener extends SimpleOnGestureListener {

		/**
		 * 滑动
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Measures from the gesture's down event, so each step passes the total slide from the
			// start point, not the last step's increment.
			float mOldX = e1.getX(), mOldY = e1.getY();
			int y = (int) e2.getRawY();
			Display disp = getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();
			int windowHeight = disp.getHeight();

			// Only slides more vertical than horizontal are taken; horizontal ones return false
			// and fall through to the normal touch handling.
			if (Math.abs(distanceX) < Math.abs(distanceY)) {
				if (!isScroll) {
					isScroll = true;
				}
				// A slide starting on the right half changes volume and one on the left changes
				// brightness; a start exactly at the centre changes neither. Upward is positive:
				// on a 1080 px tall screen, a 540 px upward slide gives 0.5.
				if (mOldX > windowWidth / 2.0) {
					onVolumeSlide((mOldY - y) / windowHeight); // 音量
				} else if (mOldX < windowWidth / 2.0) {
					onBrightnessSlide((mOldY - y) / windowHeight);// 改变屏幕亮度
				}
				return true;
			}
			return false;
		}

	}

	/**
	 * Hides the volume/brightness panel when its delayed message arrives.
	 */
	private Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mVolumeBrightnessLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Clears the captured start values so the next slide reads fresh ones, and hides the panel 500
	 * ms later; removing pending messages first keeps only the latest timer.
	 */
	private void endGesture() {
		mVolume = -1;
		mBrightness = -1f;
		isScroll = false;
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		showOverlay();
		return true;
	}

	private void pause() {
		mLibVLC.pause();
		mSurface.setKeepScreenOn(false);
	}

	private void play() {
		mLibVLC.play();
		mSurface.setKeepScreenOn(true);
	}

	private void playUrl(String url) {
		playUrl(url, 0.0f);
	}

	/**
	 * position is a fraction of the media length; 0 starts from the beginning without seeking.
	 */
	private void playUrl(String url, float position) {
		videoPlayUrl = url;

		// The URL is always remembered, but media is loaded only between onResume and onPause.
		if (isStarted) {
			mLibVLC.readMedia(url, false);
			if (position > 0f) {
				mLibVLC.setPosition(position);
			}
			mSurface.setKeepScreenOn(true);
		}
	}

	/**
	 * Writes a resume record keyed by the video page URL; nothing is saved when that URL is null.
	 */
	private void saveVideoPlayRecord() {
		if (videoPageUrl != null) {
			VideoPlayRecord playRecord = new VideoPlayRecord(videoPageUrl);
			// Played time counts earlier sections too: with 600000 ms of previous sections and
			// 120000 ms into this one, it stores 720000 ms, but only if at least 1 s of this
			// section remains.
			if (mLibVLC.getLength() - mLibVLC.getTime() >= 1000) {
				playRecord.setPlayedTime(videoLoader
						.getPerviousSectionVideoLength(videoLoader.getSection())
						+ mLibVLC.getTime());
			}
			// The position fraction stored here is what onFinishLoading checks against the 0..1
			// range before resuming.
			playRecord.setPosition(mLibVLC.getPosition());
			playRecord.setSection(videoLoader.getSection());
			playRecord.setDuration(mLibVLC.getLength());
			playRecord.setLastPlayedTime(System.currentTimeMillis());
			if (title != null) {
				playRecord.setTitle(title);
			}
			VideoPlayRecordUtils.saveVideoPlayRecord(playRecord);
			Log.d(TAG, "Update PlayRecord: " + mLibVLC.getTime() + "/"
					+ mLibVLC.getLength());
		}
	}

	/**
	 * The fade animation runs only if the info box is visible; it ends up invisible either way.
	 */
	private void fadeOutInfo() {
		if (mInfoContainer.getVisibility() == View.VISIBLE) {
			mInfoContainer.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));
		}
		mInfoContainer.setVisibility(View.INVISIBLE);
	}

	private void handleVout(Message msg) {
	}

	/**
	 * Reports the currently playing URL for the current video and section; the call runs through
	 * NetworkMgr like the other API calls.
	 */
	private void cacheVideoUrl() {
		CacheVideoUrlApi cacheVideoUrlApi = new CacheVideoUrlApi();
		cacheVideoUrlApi.setUrl(videoPlayUrl);
		cacheVideoUrlApi.setVideoId(videoId);
		cacheVideoUrlApi.setSection(videoLoader.getSection());
		NetworkMgr.getInstance().startSync(cacheVideoUrlApi);
	}

	private void hideInfo() {
		hideInfo(0);
	}

	/**
	 * Queues FADE_OUT_INFO after delay ms; a later showInfo cancels it so new text is not faded by
	 * an older timer.
	 */
	private void hideInfo(int delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT_INFO, this),
				delay);
	}

	/**
	 * Sets the seek bar range to the media length in ms and its progress to the current time, and
	 * returns that time so the handler can align its next update.
	 */
	private int setOverlayProgress() {
		int time = 0;
		if (mLibVLC == null)
			return 0;
		time = (int) mLibVLC.getTime();
		int length = (int) mLibVLC.getLength();
		mSeekbar.setMax(length);
		mSeekbar.setProgress(time);
		mSysTime.setText(DateFormat.format("kk:mm", System.currentTimeMillis()));
		mTime.setText(VLCUtils.millisToString(time));
		mLength.setText(VLCUtils.millisToString(length));
		return time;
	}

	private void showInfo(String text) {
		mInfoContainer.setVisibility(View.VISIBLE);
		mInfo.setText(text);
		// Cancels any pending fade so the new text stays until hideInfo is called again.
		mHandler.removeMessages(FADE_OUT_INFO);
	}

	private void showLoadingTips() {
		showInfo("正在加载视频 ...");
		mLoadingIndicator.setVisibility(View.VISIBLE);
	}

	private void hideLoadingTips() {
		hideInfo();
		mLoadingIndicator.setVisibility(View.GONE);
	}

	@SuppressLint("InlinedApi")
	@TargetApi(11)
	private void dimStatusBar(boolean dim) {
		if (!VLCUtils.isHoneycombOrLater())
			return;

		// Devices with a navigation bar hide it; others switch to low-profile mode, which dims the
		// status bar.
		if (dim) {
			mSurface.setSystemUiVisibility(VLCUtils.hasNavBar() ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					: View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} else {
			mSurface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}

	/**
	 * Each call cancels a pending HIDE_NAV, restarts the one-second progress loop and pushes the
	 * FADE_OUT deadline back by timeout ms.
	 */
	private void showOverlay(int timeout) {
		mHandler.removeMessages(HIDE_NAV);
		mHandler.sendMessage(mHandler.obtainMessage(SHOW_PROGRESS, this));
		if (!mShowing) {
			mShowing = true;
			mOverlayHeader.setVisibility(View.VISIBLE);
			mOverlay.setVisibility(View.VISIBLE);
			dimStatusBar(false);
		}
		// A timeout of 0 schedules no fade, leaving the overlay up until hideOverlay is called.
		if (timeout != 0) {
			Message msg = mHandler.obtainMessage(FADE_OUT, this);
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
		updateOverlayPausePlay();
	}

	/**
	 * fromUser skips the fade animation so a tap hides the overlay at once; the progress loop
	 * stops either way.
	 */
	private void hideOverlay(boolean fromUser) {
		if (mShowing) {
			mHandler.removeMessages(SHOW_PROGRESS);
			if (!fromUser) {
				mOverlayHeader.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
				mOverlay.startAnimation(AnimationUtils.loadAnimation(this,
						android.R.anim.fade_out));
			}
			mOverlayHeader.setVisibility(View.INVISIBLE);
			mOverlay.setVisibility(View.INVISIBLE);
			mShowing = false;
			dimStatusBar(true);
		}
	}

	private void updateOverlayPausePlay() {
		if (mLibVLC != null) {
			mControls.setState(mLibVLC.isPlaying());
		}
	}

	/**
	 * The progress loop continues only while the overlay is up, the user is not dragging the seek
	 * bar and the player is playing.
	 */
	private boolean canShowProgress() {
		return !mDragging && mShowing && mLibVLC.isPlaying();
	}

	/**
	 * With section index 1 of 3 and title "T" the header reads "（第 2 段 / 共 3 段）T"; without
	 * sections only the title shows.
	 */
	private void showTitle() {
		StringBuilder sb = new StringBuilder();
		if (videoLoader.getSectionCount() > 0) {
			sb.append("（第 ");
			sb.append(videoLoader.getSection() + 1);
			sb.append(" 段 / 共 ");
			sb.append(videoLoader.getSectionCount());
			sb.append(" 段）");
		}

		if (title != null) {
			sb.append(title);
		}
		((TextView) findViewById(R.id.player_overlay_title)).setText(sb
				.toString());
	}

	/**
	 * Sizes the surface view from the screen size, the video size and mCurrentSize; the buffer
	 * stays at the video's own size.
	 */
	private void changeSurfaceSize() {
		// get screen size
		int dw = getWindow().getDecorView().getWidth();
		int dh = getWindow().getDecorView().getHeight();

		// getWindow().getDecorView() doesn't always take orientation into
		// account, we have to correct the values
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Swaps the decor view's width and height when they disagree with the configured
		// orientation, so dw is the width in the current orientation.
		if (dw > dh && isPortrait || dw < dh && !isPortrait) {
			int d = dw;
			dw = dh;
			dh = d;
		}
		// Skips layout until the decor view and the video have a non-zero size.
		if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0)
			return;

		// compute the aspect ratio
		double ar = (double) mVideoWidth / (double) mVideoHeight;
		double dar = (double) dw / (double) dh;

		switch (mCurrentSize) {
		// Fits inside the screen: a 1920x1080 screen (dar 1.78) with a 640x480 video (ar 1.33) has
		// dar > ar, so dw = 1080 x 1.33 = 1440, giving 1440x1080.
		case SURFACE_BEST_FIT:
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = (int) (dw / ar);
			break;
		case SURFACE_FIT_VERTICAL:
			dw = (int) (dh * ar);
			break;
		case SURFACE_FILL:
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		// Uses the video's pixel size unscaled, which may be smaller or larger than the screen.
		case SURFACE_ORIGINAL:
			dh = mVideoHeight;
			dw = mVideoWidth;
			break;
		}

		// The buffer size follows the video while the layout params set the on-screen size, so the
		// surface scales the frame to dw x dh.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		mSurface.setLayoutParams(lp);
		mSurface.invalidate();
	}

	/**
	 * Stores the video's size and sample aspect ratio, then posts SURFACE_SIZE so the layout is
	 * recomputed from mHandler rather than from the caller.
	 */
	public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoSarNum = sar_num;
		mVideoSarDen = sar_den;
		Message msg = mHandler.obtainMessage(SURFACE_SIZE, this);
		mHandler.sendMessage(msg);
	}

	// Player control events
	private final OnPlayerControlListener mPlayerControlListener = new OnPlayerControlListener() {
		@Override
		public void onPlayPause() {
			if (mLibVLC.isPlaying()) {
				trackEvent(GA_PREFIX, "pause");
				showInfo("已暂停");
				hideInfo(5000);
				pause();
			} else {
				play();
			}
			showOverlay();
		}

		@Override
		public void onSeek(int delta) {
			// Skips by delta ms and clamps at zero: at 3000 ms a delta of -10000 seeks to 0.
			long position = mLibVLC.getTime() + delta;
			if (position < 0) {
				position = 0;
			}
			mLibVLC.setTime(position);
			showOverlay();
		}

		@Override
		public long onWheelStart() {
			// Keeps the overlay up for the whole wheel gesture and returns the current time as the
			// wheel's starting point.
			showOverlay(OVERLAY_INFINITE);
			return mLibVLC.getTime();
		}

		@Override
		public void onSeekTo(long position) {
			mLibVLC.setTime(position);
			mTime.setText(VLCUtils.millisToString(position));
		}

		@Override
		public void onShowInfo(String info) {
			if (info != null) {
				showInfo(info);
			} else {
				hideInfo();
				showOverlay();
			}
		}

		@Override
		public void onRequestForNextVideo() {
			// Does nothing on the last section; playback is paused, not stopped, while the next
			// section loads.
			if (videoLoader.getSection() + 1 < videoLoader.getSectionCount()) {
				if (mLibVLC.isPlaying()) {
					mLibVLC.pause();
				}
				trackEvent(GA_PREFIX, "next");
				// Marks the load as a section change so onFinishLoading starts the new section
				// from its beginning instead of a stored position.
				isNewSection = true;
				videoLoader.loadNextSection();
			}
		}

		@Override
		public void onRequestForPreviousVideo() {
			if (videoLoader.getSection() > 0) {
				if (mLibVLC.isPlaying()) {
					mLibVLC.pause();
				}
				trackEvent(GA_PREFIX, "previous");
				isNewSection = true;
				videoLoader.loadPreviousSection();
			}
		}
	};

	private final OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags seek; progress set by setOverlayProgress arrives with fromUser false
			// and does not seek.
			if (fromUser) {
				mLibVLC.setTime(progress);
				setOverlayProgress();
				// update time text
				mTime.setText(VLCUtils.millisToString(progress));
				showInfo(VLCUtils.millisToString(progress));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// mDragging makes canShowProgress false, so the progress loop stops moving the thumb
			// under the user's finger.
			mDragging = true;
			showOverlay(OVERLAY_INFINITE);
			trackEvent(GA_PREFIX, "drag");
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mDragging = false;
			showOverlay();
			hideInfo();
		}
	};

	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// Each surface change re-attaches the new surface and its size to the player;
			// surfaceDestroyed detaches it.
			mLibVLC.attachSurface(holder.getSurface(), VideoPlayerActivity.this,
					width, height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mLibVLC.detachSurface();
		}
	};
	/**
	 * Last system UI visibility seen by the listener in onCreate; -1 matches no real value.
	 */
	private int mUiVisibility = -1;

	/**
	 * True while a section load comes from next, previous or end of section, so no stored resume
	 * position is applied; onFinishLoading clears it.
	 */
	private boolean isNewSection;

	/**
	 * Neither button stops playback by itself; "暂停" calls onPlayPause, which pauses only if the
	 * player is playing and otherwise starts it.
	 */
	private void showAlert() {
		new AlertDialog.Builder(this).setTitle("警告")
				.setMessage("您正在使用2G/3G网络,继续播放会产生流量费用")
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton("暂停", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPlayerControlListener.onPlayPause();
					}
				}).create().show();
	}

	/**
	 * Set by onResume and cleared on the first playing event after it.
	 */
	private boolean isStartNewVideo;

	/**
	 * Stores the API object so onApiCallFinished can recognise its response by identity.
	 */
	public void loadSeries(String seriesId) {
		seriesShowApi = new SeriesShowApi(seriesId);
		seriesShowApi.setSeriesTagsT(new int[] { 9, 3 });
		seriesShowApi.setSeriesTagsLimit(1);
		NetworkMgr.getInstance().startSync(seriesShowApi);
	}

	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
		// Responses are matched to requests by comparing API object references, so only the latest
		// seriesShowApi and playSelectionAPI are recognised.
		if (response.getApi() == seriesShowApi) {
			if (response.isSucceeded() && response.getData() != null) {
				series = (Series) response.getData();
				videoIds = new ArrayList<String>();
				for (Video video : series.getVideos()) {
					// Collects normal videos numbered number + 1, the same value later passed on
					// as "section"; when a source is set, only videos from that source are kept.
					if (video != null && video.getT() == Video.TYPE_NORMAL
							&& video.getNumber() == number + 1) {
						if (source != null && !source.equals("")) {
							if (video.getSource().equals(source)) {
								videoIds.add(video.getId());
							}
						} else {
							videoIds.add(video.getId());
						}
					}
				}
			}
		} else if (response.getApi() == playSelectionAPI) {
			VideoPlaySelectionItem[] userSelection = (VideoPlaySelectionItem[]) response
					.getData();
			if (userSelection != null && userSelection.length > 0) {
				for (int i = 0; i < userSelection.length; i++) {
					// Looks for a selection that opens WebVideoActivity; its "url" query parameter
					// and video id start that activity and this one closes.
					if (userSelection[i].getUrl().startsWith(
							"intent://" + WebVideoActivity.class.getName())) {
						List<String> urls = NetworkUtils
								.getQueryParams(userSelection[i].getUrl()).get(
										"url");
						if (urls != null && urls.size() > 0
								&& !TextUtils.isEmpty(userSelection[i].getVideoId())) {
							Intent intent = new Intent(
									VideoPlayerActivity.this,
									WebVideoActivity.class);
							intent.putExtra("videoId",
									userSelection[i].getVideoId());
							intent.putExtra("videoPageUrl", urls.get(0));
							intent.putExtra("section", number + 1);
							intent.putExtra("seriesId", series.getId());
							intent.putExtra("seriesName", series.getName());
							intent.putExtra("type", pageType);
							startActivity(intent);
							finish();
							return;
						} else {
							Toast.makeText(VideoPlayerActivity.this,
									"片源载入失败...", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			// Reached when no selection could be opened, including an empty or null response, so
			// the player closes.
			finish();
		}
	}

	/**
	 * Called on end of media: a middle section loads the next one, while the last section either
	 * closes the screen or, for pageType 3 with known next-episode ids, asks whether to continue.
	 */
	private void endReached() {
		if (videoLoader.getSection() + 1 >= videoLoader.getSectionCount()) {
			if (pageType != 3) {
				finish();
				return;
			} else if (videoIds != null && videoIds.size() > 0) {
				new AlertDialog.Builder(this)
						.setMessage("是否继续播放下一集").setTitle("温馨提示")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Requests play selections for the collected ids, limited to URLs
								// with this activity's prefix; the answer reaches
								// onApiCallFinished.
								playSelectionAPI = new VideoPlaySelectionApi(
										videoIds.toArray(new String[videoIds
												.size()]));
								playSelectionAPI
										.setPlayableUrlPrefixes(new String[] { VideoPlayerActivity
												.getPlayableUrlPrefixes() });
								NetworkMgr.getInstance().startSync(
										playSelectionAPI);
								showInfo("正在载入 ...");
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
			} else {
				finish();
			}
		} else {
			// Advances to the next section from its start, not from a stored position.
			isNewSection = true;
			videoLoader.loadNextSection();
		}
	}

}
