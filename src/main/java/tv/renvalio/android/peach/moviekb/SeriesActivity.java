/*
 * Shows one series. It fetches the series by id and builds a series view that fits the series
 * category. That view's meta item and head items become headers above a paged topic list. One API
 * listener is registered with the shared network manager; it matches the series and play-selection
 * requests by identity and forwards every response to the series view and head items. Head items
 * call back through a listener object to show progress, switch the topic list between all, image
 * and video topics, and request playback. Playback asks for play selections, keeps those this
 * device can open, then starts a player activity, a browser, an app or an install prompt.
 */
package tv.renvalio.android.peach.moviekb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huewu.pla.lib.MultiColumnListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.renvalio.android.api.SeriesFollowApi;
import tv.renvalio.android.api.SeriesShowApi;
import tv.renvalio.android.api.SeriesUnfollowApi;
import tv.renvalio.android.api.TopicListApi;
import tv.renvalio.android.api.VideoPlaySelectionApi;
import tv.renvalio.android.api.VideoWatchApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.app.VideoPlayerActivity;
import tv.renvalio.android.app.WebVideoActivity;
import tv.renvalio.android.app.YoukuVideoPlayerActivity;
import tv.renvalio.android.constant.ProjectSpecificConstants;
import tv.renvalio.android.data.AppInstallConfigItem;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.SeriesItem;
import tv.renvalio.android.data.Setting;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.data.VideoParseJavascript;
import tv.renvalio.android.data.VideoPlaySelectionItem;
import tv.renvalio.android.misc.CounterUtils;
import tv.renvalio.android.misc.ImageUtil;
import tv.renvalio.android.misc.InfoQuery;
import tv.renvalio.android.misc.IntentUtils;
import tv.renvalio.android.misc.SeriesUtils;
import tv.renvalio.android.ocher.view.seriesview.SeriesMovieView;
import tv.renvalio.android.ocher.view.seriesview.SeriesStickTopicView;
import tv.renvalio.android.ocher.view.seriesview.SeriesTVPlayView;
import tv.renvalio.android.ocher.view.seriesview.SeriesVarietyView;
import tv.renvalio.android.ocher.view.seriesview.SeriesView;
import tv.renvalio.android.ocher.view.seriesview.SeriesViewItem;
import tv.renvalio.android.ocher.view.seriesview.SeriesViewItemEvent;
import tv.renvalio.android.ocher.view.seriesview.SeriesViewListener;
import tv.renvalio.android.ocher.widget.SeriesTopicListAdapter;
import tv.renvalio.android.ocher.widget.VideoSelectionAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.ApplicationUtils;
import tv.renvalio.peterson.misc.DeviceUtils;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

/**
 * Fields are filled in stages. initView builds the static views, initData starts the series
 * request, and showSeries fills the series view, meta item and head items once the response
 * arrives, so code reached before that sees them null.
 */
@SuppressWarnings("deprecation")
public class SeriesActivity extends BaseActivity {

	private LayoutInflater inflater;
	/**
	 * Set from the successful series API response and replaced wholesale there; the follow,
	 * detail, share, album and topic handlers all read it.
	 */
	private Series series;

	private View baseInfoView;
	private View copyrightTipsView;
	/**
	 * Only one of the two buttons is visible at a time, chosen by showFollowStatus from
	 * series.isFollowed().
	 */
	private ImageView followButton;
	private ImageView unfollowButton;

	/**
	 * Created on the first playback request and reused after that; dismissed as soon as the
	 * play-selection response comes back.
	 */
	private ProgressDialog progressDialog;
	private TextView loadingIndicator;
	/**
	 * Read once in initData from the Setting preferences key 3G; when false, playing on a 2G/3G
	 * connection needs a confirmation first.
	 */
	private boolean is3GAllowed;
	/**
	 * Set by the series view through setVideoSource; passed to the player activities and used in
	 * the play counter, where an empty value is written as N/A.
	 */
	private String source;
	/**
	 * Both come from the series view in showSeries. The meta item's view goes into the base info
	 * header, and each head item's view becomes its own list header.
	 */
	private SeriesViewItem metaItem;
	private List<SeriesViewItem> headItems;
	private List<View> headerViews;
	/**
	 * Chosen in getSeriesView from the series category tags. It stays null until the series loads,
	 * which is why the download handler and the API listener check it first.
	 */
	private SeriesView seriesView;
	/**
	 * Kept so the shared API listener can recognise its own responses by identity.
	 * playSelectionAPI is replaced on each playback request, so a response that matches an older
	 * request is not handled as a play selection.
	 */
	private SeriesShowApi seriesShowApi;
	private VideoPlaySelectionApi playSelectionAPI;
	/**
	 * Replaced each time the topic mode changes; only the newest loader stays registered with the
	 * network manager.
	 */
	private HHApiListLoader<Topic> topicListLoader;
	private MultiColumnListView topicListView;
	private SeriesTopicListAdapter topicListAdapter;
	private TopicListApi topicListApi;
	/**
	 * Derived from the series in showSeries and used as the start of several tracked event names.
	 */
	private String category;
	private ImageView userAvaterImageView;

	/**
	 * Registered in initData and removed in onDestroy. Because the network manager is shared,
	 * responses are compared with the stored API objects before any branch acts on them.
	 */
	private final NetworkMgr.OnApiCallFinishedListener apiCallFinishedListener = new NetworkMgr.OnApiCallFinishedListener() {
		@SuppressLint("InlinedApi")
		@SuppressWarnings("unchecked")
		@Override
		public void onApiCallFinished(ApiCallResponse<?> response) {
			// A failed or empty series response shows a toast and closes the screen, since nothing
			// here can be drawn without the series.
			if (response.getApi() == seriesShowApi) {
				if (response.isSucceeded() && response.getData() != null) {
					series = (Series) response.getData();
					showSeries();
				} else {
					Toast.makeText(getApplicationContext(), "您的网络好像不给力哦～",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			} else if (response.getApi() == playSelectionAPI) {
				// The dialog is dismissed before the outcome is checked, so it also closes when
				// the request fails.
				progressDialog.dismiss();
				if (response.isSucceeded()) {
					VideoPlaySelectionItem[] items = (VideoPlaySelectionItem[]) response
							.getData();

					// Install config entries let an intent item through when its app is missing
					// but an install prompt exists for its URL prefix; playUrl then shows that
					// prompt.
					AppInstallConfigItem[] configItems = OcherUtils
							.getAppInstallConfig(getApplicationContext());

					final List<VideoPlaySelectionItem> validItems = new ArrayList<VideoPlaySelectionItem>();
					for (VideoPlaySelectionItem item : items) {
						if (item.getUrl().startsWith("intent://")) {
							String url = item.getUrl();
							// The search starts at index 9, just past the prefix. With no later
							// slash, the whole rest of the URL is the target.
							int lastPosition = url.indexOf('/', 9);
							if (lastPosition == -1)
								lastPosition = url.length();
							String appName = url.substring(9, lastPosition);

							if (ApplicationUtils.isIntentAvailable(
									getApplicationContext(), appName)) {
								validItems.add(item);
							} else if (ApplicationUtils.isPackageAvailable(
									getApplicationContext(), appName)) {
								validItems.add(item);
							} else if (appName.equals(WebVideoActivity.class
									.getName())) {
								validItems.add(item);
							} else if (appName.equals(VideoPlayerActivity.class
									.getName())) {
								validItems.add(item);
							} else if (appName
									.equals(YoukuVideoPlayerActivity.class
											.getName())) {
								validItems.add(item);
							} else if (configItems != null) {
								// The first matching prefix adds the item and stops the loop, so
								// one item is never added twice.
								for (AppInstallConfigItem configItem : configItems) {
									if (url.startsWith(configItem
											.getUrlPrefix())) {
										validItems.add(item);
										break;
									}
								}
							}
						} else {
							validItems.add(item);
						}
					}

					// Exactly one candidate plays at once. None shows the load failure, and more
					// open a chooser built from validItems.
					if (validItems.size() == 1) {
						playUrl(validItems.get(0).getVideoId(), validItems
								.get(0).getUrl(), validItems.get(0)
								.getPlayInfo());
					} else if (validItems.isEmpty()) {
						Toast.makeText(getApplicationContext(), "片源载入失败...",
								Toast.LENGTH_LONG).show();
					} else {
						BaseAdapter videoSelectionAdapter = new VideoSelectionAdapter(
								SeriesActivity.this, validItems);
						// The adapter is built from validItems, so the dialog's which index is a
						// position in that list and maps straight to the chosen item.
						new AlertDialog.Builder(SeriesActivity.this).setAdapter(
								videoSelectionAdapter,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										playUrl(validItems.get(which)
												.getVideoId(), validItems.get(
												which).getUrl(), validItems
												.get(which).getPlayInfo());
									}
								}).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "片源载入失败...",
							Toast.LENGTH_LONG).show();
				}
			}

			// Every response, including those for other requests, is passed on so the series view
			// and head items can react to their own calls.
			if (seriesView != null)
				seriesView.onApiCallFinished(response);

			if (headItems != null && headItems.size() > 0) {
				for (SeriesViewItem headItem : headItems)
					headItem.onApiCallFinished(response);
			}
		}
	};

	/**
	 * True while the progress overlay is up; while it is, the back button asks for confirmation
	 * before leaving.
	 */
	private boolean isRunning = false;
	/**
	 * Episode position from the last playback request; playUrl sends it as the section extra to
	 * the web player.
	 */
	private int selectedNum = 0;
	/**
	 * Tracking prefix; it stays series until showSeries replaces it with the series view's own
	 * prefix.
	 */
	private String prefix = "series";
	/**
	 * Set in initData when the channel in the app's meta-data is in the image-topic channel list.
	 * It picks the topic mode that loads first and the page-view counter that is bumped.
	 */
	private boolean enableImageTopic = false;

	/**
	 * initView has to run before initData: initData writes into the title view, and the series
	 * response needs the inflated header views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.series);

		// A pushIntent extra equal to push records that the screen was opened from a push.
		String pushIntent = getIntent().getStringExtra("pushIntent");
		if (pushIntent != null && pushIntent.equals("push"))
			trackEvent("push", "click");

		initView();

		initData();
	}

	private void initView() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		findViewById(R.id.BtnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While isRunning, leaving needs confirmation; the negative button only closes the
				// dialog.
				if (isRunning) {
					new AlertDialog.Builder(SeriesActivity.this)
							.setTitle("警告")
							.setMessage("强制退出将导致离线任务无法正常添加，确定退出？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									})
							.setNegativeButton("不，谢谢",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
				} else {
					finish();
				}
				// Tracked on every back tap, whether or not the screen is actually left.
				trackEvent(prefix, category + "_" + "back");
			}
		});
		findViewById(R.id.DownloadButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (seriesView != null)
							seriesView.onDownload();
					}
				});
		// The download button is hidden when OcherUtils reports download disabled; its handler
		// does nothing until the series view exists.
		if (!OcherUtils.enableDownload(getApplicationContext())) {
			findViewById(R.id.DownloadButton).setVisibility(View.GONE);
		}

		topicListView = (MultiColumnListView) findViewById(R.id.topicListView);

		baseInfoView = inflater.inflate(R.layout.series_basic_info, null);

		copyrightTipsView = inflater.inflate(R.layout.series_copy_right_tips,
				null);
		loadingIndicator = (TextView) copyrightTipsView
				.findViewById(R.id.LoadingIndicator);
		((TextView) copyrightTipsView.findViewById(R.id.CopyRightText))
				.setText(Html
						.fromHtml("本节目视频服务由第三方网站提供，如有侵犯你的权益，请点击查看<font color='#BF1313'>版权通知</font>"));
		copyrightTipsView.findViewById(R.id.CopyRightText).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								PageActivity.class);
						intent.putExtra("title", "版权通知");
						intent.putExtra("pageUrl",
								"http://video-app.example/page/video_copyright_issue/");
						startActivity(intent);
					}
				});

		// These buttons live in baseInfoView, which joins the list only in initTopic after the
		// series has loaded, so their handlers can read series directly.
		followButton = (ImageView) baseInfoView
				.findViewById(R.id.FollowButton);
		unfollowButton = (ImageView) baseInfoView
				.findViewById(R.id.UnFollowButton);
		followButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local follow state and the visible button flip right after the call is
				// started, not when its response arrives.
				NetworkMgr.getInstance().startSync(
						new SeriesFollowApi(series.getId()));
				series.setFollowed(true);
				showFollowStatus();
				trackEvent(prefix, "follow");
			}
		});
		unfollowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkMgr.getInstance().startSync(
						new SeriesUnfollowApi(series.getId()));
				series.setFollowed(false);
				showFollowStatus();
				trackEvent(prefix, "unfollow");
			}
		});
		baseInfoView.findViewById(R.id.ShowDetailButton).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								SeriesDetailActivity.class);
						intent.putExtra("series", series);
						startActivity(intent);
						trackEvent(prefix, "intro");
					}
				});

		userAvaterImageView = (ImageView) findViewById(R.id.userAvaterImageView);

		// Both the row and its edit text open the topic composer; no text is typed in on this
		// screen.
		findViewById(R.id.createTopicLinearLayout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showCreateTopicActivity();
					}
				});
		findViewById(R.id.createTopicEditText).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showCreateTopicActivity();
					}
				});
	}

	private void initData() {
		is3GAllowed = getSharedPreferences("Setting",
				Context.MODE_PRIVATE).getBoolean("3G", false);

		// The intent may carry a full series or only a seriesId extra. The series' own id is used
		// when it is present and non-empty.
		Series series = (Series) getIntent().getSerializableExtra("series");
		String seriesId;
		if (series != null && !TextUtils.isEmpty(series.getId())) {
			seriesId = series.getId();
		} else {
			seriesId = (String) getIntent().getSerializableExtra("seriesId");
		}

		// A name from the intent is shown right away, before the full series loads; showName
		// overwrites it later.
		if (series != null && !TextUtils.isEmpty(series.getName()))
			((TextView) findViewById(R.id.Title)).setText(series.getName());

		if (series != null && series.getName() != null)
			((TextView) findViewById(R.id.Title)).setText(series.getName());

		// Registered before the series request starts, so the response reaches this screen's
		// listener.
		NetworkMgr.getInstance().addOnApiCallFinishedListener(
				apiCallFinishedListener);
		loadSeries(seriesId);

		// If the stored set of updated series ids contains this series, its id is removed and the
		// set is saved back as a new Setting. A stored value that is not a Set is left alone.
		Setting updatedSeriesListSetting = DataMgr.getInstance().getSetting(
				Setting.NAME_NOTIFICATION_UPDATED_SERIES_LIST);
		if (updatedSeriesListSetting != null
				&& updatedSeriesListSetting.getValue() instanceof Set) {
			@SuppressWarnings("unchecked")
			Set<String> updatedSeriesIds = (Set<String>) updatedSeriesListSetting
					.getValue();
			if (updatedSeriesIds.contains(seriesId)) {
				updatedSeriesIds.remove(seriesId);
				updatedSeriesListSetting = new Setting(
						Setting.NAME_NOTIFICATION_UPDATED_SERIES_LIST, updatedSeriesIds);
				DataMgr.getInstance().updateSetting(updatedSeriesListSetting);
			}
		}

		// If the package info cannot be found, the error is ignored and image topics stay off.
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			String channel = String.valueOf(appInfo.metaData
					.get("UMENG_CHANNEL"));
			if (!TextUtils.isEmpty(channel)
					&& ProjectSpecificConstants.SERIES_IMAGE_TOPIC_CHANNELS
							.contains(channel)) {
				enableImageTopic = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Hides the main content, then starts the series request with the brief-comment and actor tag
	 * types, a tag limit of 7 and the preview video. The result arrives in
	 * apiCallFinishedListener, which calls showSeries.
	 */
	public void loadSeries(String seriesId) {
		showLoadingNotification();
		seriesShowApi = new SeriesShowApi(seriesId);
		seriesShowApi.setSeriesTagsT(new int[] { Tag.TYPE_SERIES_BRIEF_COMMENT, Tag.TYPE_SERIES_ACTOR });
		seriesShowApi.setSeriesTagsLimit(7);
		seriesShowApi.setIncludePreviewVideo(true);
		NetworkMgr.getInstance().startSync(seriesShowApi);
	}

	/**
	 * Sets a fade-out on the loading popup and shows Main straight away, not when the fade ends;
	 * when it ends, only the spinner's animation is cleared.
	 */
	private void hideLoadingNotification() {
		Animation animOut = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_out);
		animOut.setFillBefore(true);
		animOut.setFillAfter(true);
		findViewById(R.id.PopupLoadingNotification).setAnimation(animOut);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.LoadingIndicator).setAnimation(null);
			}
		});
		findViewById(R.id.Main).setVisibility(View.VISIBLE);
	}

	/**
	 * Clears any fade-out left on the popup, starts the spinner and hides Main until the series
	 * arrives.
	 */
	private void showLoadingNotification() {
		findViewById(R.id.PopupLoadingNotification).setAnimation(null);
		findViewById(R.id.LoadingIndicator).startAnimation(
				AnimationUtils.loadAnimation(this, R.anim.rotate));
		findViewById(R.id.Main).setVisibility(View.INVISIBLE);
	}

	/**
	 * Called by the series view for long tasks. It marks the screen as running, so back asks for
	 * confirmation, and hides Main under the overlay.
	 */
	private void showProgressNotification(String str) {
		isRunning = true;

		findViewById(R.id.DownPopupLoadingNotification).setVisibility(
				View.VISIBLE);
		findViewById(R.id.DownPopupLoadingNotification).setAnimation(null);
		findViewById(R.id.DownLoadingIndicator).startAnimation(
				AnimationUtils.loadAnimation(this, R.anim.rotate));
		findViewById(R.id.Main).setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.DownPopText)).setText(str);
	}

	private void hideProgressNotification() {
		isRunning = false;

		Animation animOut = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_out);
		animOut.setFillBefore(true);
		animOut.setFillAfter(true);
		// The overlay fades out first. It is gone, and Main becomes visible, when the fade-out
		// ends.
		findViewById(R.id.DownPopupLoadingNotification).setAnimation(animOut);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.DownLoadingIndicator).setAnimation(null);
				findViewById(R.id.DownPopupLoadingNotification).setVisibility(
						View.GONE);

				findViewById(R.id.Main).setVisibility(View.VISIBLE);
			}
		});
	}

	private void showName() {
		((TextView) findViewById(R.id.Title)).setText(series.getName());
	}

	/**
	 * The first two entries, add to desktop and share, are fixed. Each other series in the album
	 * follows, keyed by its dialog position in seriesAlbumItems. For an album of A (this series),
	 * B and C, B lands at position 2 and C at 3, and picking either opens a new SeriesActivity
	 * with that id.
	 */
	private void bindMoreButton() {
		final List<String> dialogItems = new ArrayList<String>();
		dialogItems.add("添加至桌面");
		dialogItems.add("分享");

		final SparseArray<String> seriesAlbumItems = new SparseArray<String>();
		if (series.getSeriesAlbum() != null
				&& series.getSeriesAlbum().getSeriesItems() != null
				&& series.getSeriesAlbum().getSeriesItems().size() > 0) {
			for (SeriesItem seriesItem : series.getSeriesAlbum()
					.getSeriesItems()) {
				// The current series is skipped, so the menu never links back to this series.
				if (!seriesItem.getSeriesId().equals(series.getId())) {
					seriesAlbumItems.put(dialogItems.size(),
							seriesItem.getSeriesId());
					dialogItems.add(series.getSeriesAlbum().getName() + " "
							+ seriesItem.getName());
				}
			}
		}

		ImageView topMoreButton = (ImageView) findViewById(R.id.MoreButton);

		topMoreButton.setVisibility(View.VISIBLE);
		topMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SeriesActivity.this).setItems(
						dialogItems.toArray(new String[dialogItems.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									onAddToDesButtonClicked(series);
									trackEvent(prefix,
											"more.add.to.desktop.click");
									break;
								case 1:
									share();
									trackEvent(prefix, "more.share.click");
									break;
								default:
									if (seriesAlbumItems.get(which) != null) {
										Intent intent = new Intent(
												getApplicationContext(),
												SeriesActivity.class);
										intent.putExtra(
												"seriesId",
												seriesAlbumItems.get(which));
										startActivity(intent);
									}
									break;
								}
							}
						}).show();
				trackEvent(prefix, "more.click");
			}
		});
	}

	/**
	 * Broadcasts a launcher shortcut named after the series; tapping it reopens HomeActivity with
	 * this series id.
	 */
	private void onAddToDesButtonClicked(Series series) {
		trackEvent(prefix, new StringBuilder(category).append("_add2task")
				.toString());

		// Without a name the shortcut cannot be labelled, so only the failure toast is shown.
		if (series == null || series.getName() == null) {
			Toast.makeText(getApplicationContext(),
					R.string.series_add_dask_failed, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent target = new Intent(getApplicationContext(), HomeActivity.class);
		target.putExtra("seriesId", series.getId());

		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, series.getName());

		// Icon edge length in pixels, taken from the platform's app icon size.
		int size = (int) getResources().getDimension(
				android.R.dimen.app_icon_size);

		// If no cover has been drawn yet, the app's launcher icon is used instead.
		if (findViewById(R.id.Image) == null
				|| ((ImageView) findViewById(R.id.Image)).getDrawable() == null) {
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.ic_launcher));
		} else {
			Drawable drawable = ((ImageView) findViewById(R.id.Image))
					.getDrawable();
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

			final int width = bmp.getWidth();
			final int height = bmp.getHeight();

			// A bitmap with zero width or height ends the method here, with no broadcast and no
			// toast.
			if (width <= 0 || height <= 0) {
				return;
			}

			// The largest centred square is cut out. A 120×150 cover gives length 120, ordinateX 0
			// and ordinateY (150−120)/2 = 15, so rows 15 to 134 are kept.
			int ordinateX, ordinateY, length;

			if (width < height) {
				length = width;
				ordinateX = 0;
				ordinateY = (height - width) / 2;
			} else {
				length = height;
				ordinateY = 0;
				ordinateX = (width - height) / 2;
			}

			final Bitmap cutedImage = Bitmap.createBitmap(bmp, ordinateX,
					ordinateY, length, length);
			if (cutedImage == null || cutedImage.isRecycled()) {
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(
								getApplicationContext(), R.drawable.ic_launcher));
			} else {
				// The crop is scaled to the launcher icon size. The crop itself is recycled once
				// the scaled copy has been put in the intent, unless it is the shown bitmap or the
				// scaled copy itself (a square cover, or a crop already at the icon size).
				Bitmap scaledImage = Bitmap.createScaledBitmap(cutedImage,
						size, size, false);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledImage);
				if (cutedImage != bmp && cutedImage != scaledImage)
					cutedImage.recycle();
			}
		}

		// duplicate=false asks the launcher not to add a second shortcut with the same name.
		shortcutIntent.putExtra("duplicate", false);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);

		sendBroadcast(shortcutIntent);
		Toast.makeText(getApplicationContext(),
				R.string.series_add_dask_success, Toast.LENGTH_SHORT).show();
	}

	private SeriesView getSeriesView() {
		// The first category tag named 电影 (movie) or 综艺 (variety) picks the view. With no match, or
		// no tags at all, the TV-play view is used.
		List<Tag> tags = series.getTagsOfType(Tag.TYPE_SERIES_CATEGORY);
		if (tags != null) {
			for (Tag tag : tags) {
				if ("电影".equals(tag.getName()))
					return new SeriesMovieView(this, series,
							seriesViewItemListener);
				else if ("综艺".equals(tag.getName()))
					return new SeriesVarietyView(this, series,
							seriesViewItemListener);
			}
		}
		return new SeriesTVPlayView(this, series, seriesViewItemListener);
	}

	/**
	 * Handed to the series view built in getSeriesView. Its progress, playback, tracking and
	 * topic-change requests all come back to this activity through it.
	 */
	private SeriesViewListener seriesViewItemListener = new SeriesViewListener() {
		@Override
		public void showProgressNotification(String str) {
			SeriesActivity.this.showProgressNotification(str);
		}

		@Override
		public void hideProgressNotification() {
			SeriesActivity.this.hideProgressNotification();
		}

		@Override
		public void playVideo(List<String> videoIds, int selectedNum) {
			// The id list becomes an array for the play-selection request; selectedNum is the
			// chosen episode's position.
			SeriesActivity.this
					.requestForVideoPlay(
							videoIds.toArray(new String[videoIds.size()]),
							selectedNum);
		}

		@Override
		public void setVideoSource(String source) {
			SeriesActivity.this.source = source;
		}

		@Override
		public void showToast(String text, int duration) {
			Toast.makeText(getApplicationContext(), text, duration).show();
		}

		@Override
		public void trackEvent(String category, String event) {
			SeriesActivity.this.trackEvent(category, event);
		}

		@Override
		public void startActivity(Intent intent) {
			SeriesActivity.this.startActivity(intent);
		}

		// The first topic load waits until the sticky topic item reports that it is initialised.
		// Image topics load first when enableImageTopic is set, and all topics otherwise. Other
		// items are ignored here.
		@Override
		public void itemInitied(SeriesViewItem seriesViewItem) {
			if (seriesViewItem instanceof SeriesStickTopicView) {
				if (enableImageTopic) {
					showImageTopic();
				} else {
					showAllTopic();
				}
			}
		}

		@Override
		public void onEvent(SeriesViewItemEvent event) {
			// Codes 1, 2 and 3 switch the topic list to all, image and video topics. Every event,
			// whatever its code, is then passed to all head items.
			switch (event.getCode()) {
			case 1:
				showAllTopic();
				break;
			case 2:
				showImageTopic();
				break;
			case 3:
				showVideoTopic();
				break;
			}

			if (SeriesActivity.this.headItems != null
					&& SeriesActivity.this.headItems.size() != 0) {
				for (SeriesViewItem headItem : SeriesActivity.this.headItems) {
					headItem.onEvent(event);
				}
			}
		}

		@Override
		public void trackPageView(String pageUrl) {
			SeriesActivity.this.trackPageView(pageUrl);

			// Besides the page view, a once-per-device counter is bumped. Its name depends on the
			// topic mode (series_ImageTopic or series_TextTopic), and its key is pageView:
			// followed by the current day in yyyyMMdd form.
			CounterUtils.countUniqueEvent("series_"
					+ (enableImageTopic ? "ImageTopic" : "TextTopic"),
					"pageView:"
							+ new SimpleDateFormat("yyyyMMdd")
									.format(System.currentTimeMillis()),
					DeviceUtils.getDeviceId(getApplicationContext()));
		}

		@Override
		public void countEvent(String pageUrl, String event) {
			CounterUtils.countEvent(pageUrl, event);
		}

		@Override
		public void stickTopicAdded(Topic topic) {
			// The collected ids go to the topic adapter through setDisplayedTopicIds each time a
			// topic mode loads.
			stickyTopicIds.add(topic.get_id());
		}
	};

	/**
	 * On a 2G/3G connection, unless the 3G setting allows it, the user must confirm. Cancel drops
	 * the request; Continue, and every other case, goes on to responsePlay.
	 */
	private void requestForVideoPlay(final String[] videoIds,
			final int selectedNum) {
		if (!is3GAllowed && InfoQuery.checkIs3Gand2G(this)) {
			new AlertDialog.Builder(this).setTitle("警告")
					.setMessage("您正在使用2G/3G网络,继续播放会产生流量费用")
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int which) {
							responsePlay(videoIds, selectedNum);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                        }
                    }).create().show();
		} else {
			responsePlay(videoIds, selectedNum);
		}
	}

	/**
	 * Starts the play-selection request. Its result is handled in apiCallFinishedListener, which
	 * filters the items and calls playUrl.
	 */
	@SuppressLint("InlinedApi")
	private void responsePlay(String[] videoIds, int selectedNum) {
		this.selectedNum = selectedNum;
		// The dialog is created once and shown again for each request.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(this,
					android.R.style.Theme_DeviceDefault_Dialog));
			progressDialog.setMessage("正在获取资源，请稍候...");
		}

		progressDialog.show();

		playSelectionAPI = new VideoPlaySelectionApi(
				videoIds);

		// The prefixes from installed apps get the prefixes of the two in-app players appended,
		// and the whole list goes to the request as playable URL prefixes.
		List<String> playableUrlPrefixes = OcherUtils
				.checkInstalledAppsByUmengConfiguration(getApplicationContext());
		playableUrlPrefixes.add(VideoPlayerActivity.getPlayableUrlPrefixes());
		playableUrlPrefixes
				.add(YoukuVideoPlayerActivity.getPlayableUrlPrefixes());

		playSelectionAPI
				.setPlayableUrlPrefixes(playableUrlPrefixes
						.toArray(new String[playableUrlPrefixes.size()]));
		NetworkMgr.getInstance().startSync(playSelectionAPI);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	private void playUrl(final String videoId, String url,
			VideoParseJavascript playInfo) {
		if (url.startsWith("intent://" + WebVideoActivity.class.getName())) {
			Map<String, List<String>> params = NetworkUtils
					.getQueryParams(url);
			List<String> urls = params.get("url");
			// The web player needs a url query value and a non-empty video id; without them, only
			// the failure toast is shown.
			if (urls != null && urls.size() > 0
					&& !TextUtils.isEmpty(videoId)) {
				Intent intent = new Intent(this, WebVideoActivity.class);
				intent.putExtra("videoId", videoId);
				intent.putExtra("videoPageUrl", urls.get(0));
				intent.putExtra("section", selectedNum);
				intent.putExtra("source", source);
				intent.putExtra("seriesId", series.getId());
				intent.putExtra("seriesName", series.getName());
				// seriesView is set in showSeries, and playback is only requested from items that
				// showSeries creates.
				intent.putExtra("type", seriesView.getPageType());
				if (playInfo != null) {
					intent.putExtra("videoParseScript", playInfo);
				}
				startActivity(intent);
			} else {
				Toast.makeText(this, "片源载入失败...", Toast.LENGTH_LONG).show();
			}
		} else if (url.startsWith("intent://"
				+ YoukuVideoPlayerActivity.class.getName())) {
			Intent intent = new Intent(this, YoukuVideoPlayerActivity.class);

			Map<String, List<String>> params = NetworkUtils
					.getQueryParams(url);
			// Only query keys with exactly one value become string extras; a key repeated in the
			// URL is left out.
			for (Map.Entry<String, List<String>> pairs : params.entrySet()) {
				if (pairs.getValue().size() == 1) {
					intent.putExtra(pairs.getKey(), pairs.getValue().get(0));
				}
			}
			intent.putExtra("source", source);

			trackEvent(prefix, category + "_" + "play_优酷SDK");
			startActivity(intent);
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			// The text/html type together with the browsable category asks for an activity that
			// can browse.
			browserIntent.setDataAndType(Uri.parse(url), "text/html");
			browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(browserIntent);
		} else if (url.startsWith("intent://")) {
			int lastPosition = url.indexOf('/', 9);
			if (lastPosition == -1)
				lastPosition = url.length();
			String appName = url.substring(9, lastPosition);
			Map<String, List<String>> params = NetworkUtils
					.getQueryParams(url);
			// The target is tried first as an intent action, then as a package opened with
			// ACTION_VIEW on the uri query value, and last against the install configs.
			if (ApplicationUtils.isIntentAvailable(getApplicationContext(),
					appName)) {
				Intent intent = new Intent(appName);
				for (Map.Entry<String, List<String>> pairs : params.entrySet()) {
					if (pairs.getValue().size() == 1) {
						intent.putExtra(pairs.getKey(), pairs.getValue().get(0));
					}
				}
				startActivity(intent);
			} else if (ApplicationUtils.isPackageAvailable(
					getApplicationContext(), appName)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setPackage(appName);
				List<String> uri = params.get("uri");
				if (uri != null && uri.size() > 0)
					intent.setData(Uri.parse(uri.get(0)));
				// A missing activity is caught and its stack trace printed, so the screen stays
				// open.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			} else {
				AppInstallConfigItem[] configItems = OcherUtils
						.getAppInstallConfig(SeriesActivity.this);
				if (configItems != null) {
					// Only the first config whose prefix matches shows its install prompt; Confirm
					// opens that config's install URL.
					for (final AppInstallConfigItem configItem : configItems) {
						if (url.startsWith(configItem.getUrlPrefix())) {
							AlertDialog.Builder alert = new AlertDialog.Builder(
									new ContextThemeWrapper(this,
											android.R.style.Theme_DeviceDefault_Dialog));
							alert.setTitle(configItem.getName());
							alert.setMessage(configItem.getMessage());
							alert.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(configItem
															.getInstallUrl()));
											SeriesActivity.this
													.startActivity(intent);
										}
									});
							alert.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									});
							alert.show();

							break;
						}
					}
				}
			}
		}
		// An empty source is written as N/A, giving a name such as category_N/A_play.
		CounterUtils
				.countEvent(
						prefix,
						category
								+ "_"
								+ (TextUtils.isEmpty(source) ? "N/A" : source)
								+ "_play");
		NetworkMgr.getInstance().startSync(new VideoWatchApi(videoId));

		// Code 0 carries the played video id to each head item.
		if (headItems != null) {
			for (SeriesViewItem viewItem : headItems) {
				SeriesViewItemEvent event = new SeriesViewItemEvent(0);
				event.setObject(videoId);
				viewItem.onEvent(event);
			}
		}
	}

	/**
	 * The series view decides the follow button artwork, so this must run after seriesView is set.
	 */
	private void setFollowButtonBackground() {
		followButton.setBackgroundResource(seriesView
				.getFollowButtonBackgroundResource());
		unfollowButton.setBackgroundResource(seriesView
				.getUnFollowButtonBackgroundResource());
	}

	private void showFollowStatus() {
		if (series.isFollowed()) {
			followButton.setVisibility(View.GONE);
			unfollowButton.setVisibility(View.VISIBLE);
		} else {
			followButton.setVisibility(View.VISIBLE);
			unfollowButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Unregisters this screen's listener and the current topic loader from the shared network
	 * manager, then calls onDestroy on the meta item and on every head item.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(
				apiCallFinishedListener);

		if (topicListLoader != null)
			NetworkMgr.getInstance().removeOnApiCallFinishedListener(
					topicListLoader);

		if (metaItem != null)
			metaItem.onDestroy();

		if (headItems != null) {
			for (int i = 0; i < headItems.size(); i++)
				headItems.get(i).onDestroy();
		}
	}

	/**
	 * Order matters here. seriesView must exist before prefix, the meta item and the head items
	 * are read, and before setFollowButtonBackground. initTopic uses prefix and headItems.
	 * hideLoadingNotification comes last, so Main is shown already filled.
	 */
	private void showSeries() {
		this.category = SeriesUtils.getCategory(series);
		seriesView = getSeriesView();
		prefix = seriesView.getGAPrefix();
		metaItem = seriesView.getMetaItem();
		headItems = seriesView.getHeadItems();
		headerViews = new ArrayList<View>();

		showName();
		bindMoreButton();
		showImage();
		showHeadMeta();
		setFollowButtonBackground();
		showFollowStatus();
		showUserAvater();

		initTopic();

		hideLoadingNotification();
	}

	/**
	 * The meta item's view goes into the MetaView slot of the base info header.
	 */
	private void showHeadMeta() {
		if (metaItem != null) {
			((RelativeLayout) baseInfoView.findViewById(R.id.MetaView))
					.addView(metaItem.getView());
		}
	}

	/**
	 * Ids of sticky topics reported through stickTopicAdded. Ids are only ever added, never
	 * removed.
	 */
	private Set<String> stickyTopicIds = new HashSet<String>();

	private void initTopic() {
		topicListAdapter = new SeriesTopicListAdapter(
				SeriesActivity.this,
				prefix);

		topicListAdapter.setShowRelatedObjectPrefix(false);
		topicListAdapter.setEnableImageTopic(enableImageTopic);

		topicListApi = new TopicListApi(0, 20);
		topicListApi.setRelatedObjectId(series.getId());

		topicListView.addHeaderView(baseInfoView);
		if (headItems != null && headItems.size() > 0) {
			for (SeriesViewItem headItem : headItems) {
				View view = headItem.getView();
				headerViews.add(view);
				topicListView.addHeaderView(view);
			}
		}
		topicListView.addFooterView(copyrightTipsView);
		topicListView.setAdapter(topicListAdapter);
	}

	/**
	 * Each topic mode follows the same steps. It sets the request's image and video filters and
	 * unregisters the old loader. It resets the adapter to page 0 with the sticky ids and a group
	 * name. Then it builds a new loader, inits it, reloads it and registers it. Image mode uses
	 * two columns and the image display type.
	 */
	private void showImageTopic() {
		topicListApi.setImageOnly(true);
		topicListApi.setVideoOnly(false);
		// Unregistered first, so the replaced loader stops getting API results once the new one
		// takes over.
		if (topicListLoader != null) {
			NetworkMgr.getInstance().removeOnApiCallFinishedListener(
					topicListLoader);
		}

		topicListView.setColumnNumber(2);
		topicListAdapter.setDisplayType(SeriesTopicListAdapter.DISPLAY_TYPE_IMAGE);
		topicListAdapter.setDisplayedTopicIds(stickyTopicIds);
		topicListAdapter.setCurrentPage(0);
		topicListAdapter.setTopicGroup("image");

		topicListLoader = new HHApiListLoader<Topic>(topicListAdapter,
				topicListView, topicListApi);
		topicListLoader
				.setOnLoadListener(new HHApiListLoader.OnLoadListener() {
					@Override
					public void onLoadingSucceeded() {
						// Tracked only when the first page comes back non-empty, so later pages
						// are not counted again.
						if (topicListAdapter.getListData().size() > 0
								&& topicListAdapter.getCurrentPage() == 0) {
							trackEvent(prefix, "topic_show_image");
						}
					}

					@Override
					public void onLoadingFinished() {
						// At the end of the list, the footer says whether any topic was found at
						// all.
						if (topicListAdapter.getCount() > 0) {
							loadingIndicator.setText("没有更多帖子了");
						} else {
							loadingIndicator.setText("暂时还没有相关帖子啦~");
						}
					}

					@Override
					public void onLoadingFailed() {
						// The failure text depends on whether any network is available.
						if (NetworkUtils
								.isNetworkAvailable(getApplicationContext())) {
							loadingIndicator.setText("服务器开小差了，稍等一会吧...");
						} else {
							loadingIndicator.setText("您的网络好像不给力哦～");
						}
					}

					@Override
					public void onStartLoading() {
						loadingIndicator.setText("正在加载...");
					}
				});
		// The new loader is inited, asked for its first page, and then registered for results.
		topicListLoader.init();

		topicListLoader.reload();
		NetworkMgr.getInstance().addOnApiCallFinishedListener(topicListLoader);
	}

	/**
	 * Text mode in one column with both filters off, so topics of every kind for this series are
	 * listed.
	 */
	private void showAllTopic() {
		topicListApi.setImageOnly(false);
		topicListApi.setVideoOnly(false);
		if (topicListLoader != null) {
			NetworkMgr.getInstance().removeOnApiCallFinishedListener(
					topicListLoader);
		}

		topicListView.setColumnNumber(1);
		topicListAdapter
				.setDisplayType(SeriesTopicListAdapter.DISPLAY_TYPE_TEXT);
		topicListAdapter.setDisplayedTopicIds(stickyTopicIds);
		topicListAdapter.setTopicGroup("all");
		topicListAdapter.setCurrentPage(0);

		topicListLoader = new HHApiListLoader<Topic>(topicListAdapter,
				topicListView, topicListApi);
		topicListLoader
				.setOnLoadListener(new HHApiListLoader.OnLoadListener() {
					@Override
					public void onLoadingSucceeded() {
						if (topicListAdapter.getListData().size() > 0
								&& topicListAdapter.getCurrentPage() == 0) {
							trackEvent(prefix, "topic_show_all");
						}
					}

					@Override
					public void onLoadingFinished() {
						if (topicListAdapter.getCount() > 0) {
							loadingIndicator.setText("没有更多帖子了");
						} else {
							loadingIndicator.setText("暂时还没有相关帖子啦~");
						}
					}

					@Override
					public void onLoadingFailed() {
						if (NetworkUtils
								.isNetworkAvailable(getApplicationContext())) {
							loadingIndicator.setText("服务器开小差了，稍等一会吧...");
						} else {
							loadingIndicator.setText("您的网络好像不给力哦～");
						}
					}

					@Override
					public void onStartLoading() {
						loadingIndicator.setText("正在加载...");
					}
				});
		topicListLoader.init();

		topicListLoader.reload();
		NetworkMgr.getInstance().addOnApiCallFinishedListener(topicListLoader);
	}

	/**
	 * Same steps as the other modes, but with the video-only filter and one text column.
	 */
	private void showVideoTopic() {
		topicListApi.setImageOnly(false);
		topicListApi.setVideoOnly(true);
		if (topicListLoader != null) {
			NetworkMgr.getInstance().removeOnApiCallFinishedListener(
					topicListLoader);
		}

		topicListView.setColumnNumber(1);
		topicListAdapter.setDisplayType(SeriesTopicListAdapter.DISPLAY_TYPE_TEXT);
		topicListAdapter.setDisplayedTopicIds(stickyTopicIds);
		topicListAdapter.setCurrentPage(0);
		topicListAdapter.setTopicGroup("video");

		topicListLoader = new HHApiListLoader<Topic>(topicListAdapter,
				topicListView, topicListApi);
		topicListLoader
				.setOnLoadListener(new HHApiListLoader.OnLoadListener() {
					@Override
					public void onLoadingSucceeded() {
						if (topicListAdapter.getListData().size() > 0
								&& topicListAdapter.getCurrentPage() == 0) {
							trackEvent(prefix, "topic_show_video");
						}
					}

					@Override
					public void onLoadingFinished() {
						if (topicListAdapter.getCount() > 0) {
							loadingIndicator.setText("没有更多帖子了");
						} else {
							loadingIndicator.setText("暂时还没有相关帖子啦~");
						}
					}

					@Override
					public void onLoadingFailed() {
						if (NetworkUtils
								.isNetworkAvailable(getApplicationContext())) {
							loadingIndicator.setText("服务器开小差了，稍等一会吧...");
						} else {
							loadingIndicator.setText("您的网络好像不给力哦～");
						}
					}

					@Override
					public void onStartLoading() {
						loadingIndicator.setText("正在加载...");
					}
				});
		topicListLoader.init();

		topicListLoader.reload();
		NetworkMgr.getInstance().addOnApiCallFinishedListener(topicListLoader);
	}

	/**
	 * Loads the 120×150 cover into the header image view; an empty URL leaves the view as it is.
	 * onAddToDesButtonClicked later crops whatever this view shows.
	 */
	private void showImage() {
		String url = series.getImageUrl(120, 150);
		if (!TextUtils.isEmpty(url))
			ImageLoader.getInstance().displayImage(url,
					(ImageView) baseInfoView.findViewById(R.id.Image));
	}

	/**
	 * Shows the signed-in account's avatar, with the default user image while it loads or when the
	 * URL is empty.
	 */
	private void showUserAvater() {
		DisplayImageOptions options = ImageUtil.ROOT_OPTIONS
				.showImageForEmptyUri(R.drawable.user_default_image)
				.showStubImage(R.drawable.user_default_image)
				.displayer(new FadeInBitmapDisplayer(500))
				.displayer(new RoundedBitmapDisplayer(5))
				.build();

		ImageUtil.loadRoundBitmap(AccountManager.getInstance()
				.getAvatarUrl(), userAvaterImageView, options);
	}

	/**
	 * Fills the configured share template by replacing %name, %followCount and %id. For a series
	 * named X with 12 followers, "%name, %followCount fans" becomes "X, 12 fans". When no share
	 * target is found, a toast lists the supported apps and a failure event is tracked.
	 */
	private void share() {
		String text = MobclickAgent.getConfigParams(getApplicationContext(),
				Config.UMENG_KEY_WEIBO_SHARING_SERIES);
		text = text.replace("%name", series.getName());
		text = text.replace("%followCount",
				String.valueOf(series.getFollowCount()));
		text = text.replace("%id", series.getId());

		final Intent intent = IntentUtils.getShareFilterIntent(null, text,
				this);

		if (intent == null) {
			Toast.makeText(getApplicationContext(),
					"现在支持分享到微博、微信、QQ、QQ空间，请至少安装上述软件中的一款。",
					Toast.LENGTH_LONG).show();
			trackEvent(prefix,
					new StringBuilder(category).append("_share_failed")
							.toString());
		} else {
			startActivity(intent);
			trackEvent(prefix,
					new StringBuilder(category).append("_share").toString());
		}
	}

	/**
	 * Opens the topic composer tied to this series with a slide-in transition. The tracked event
	 * ends in .login or .unlogin, depending on the account state.
	 */
	private void showCreateTopicActivity() {
		final Intent intent = new Intent(getApplicationContext(),
				NewTopicActivity.class);
		intent.putExtra("related_object_name", series.getName());
		intent.putExtra("related_object_id", series.getId());
		intent.putExtra("related_object_type", "series");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		trackEvent(prefix, "topic.create.click"
				+ (AccountManager.getInstance().isLogin() ? ".login"
						: ".unlogin"));
	}
}
