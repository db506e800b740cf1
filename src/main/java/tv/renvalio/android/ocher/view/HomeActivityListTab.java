/*
 * Runs a home screen fragment with three horizontally paged screens: categories (0), movies (1)
 * and suggestions (2). onCreate allocates the per-screen maps, and onCreateView builds the pager,
 * search box, tab buttons, category list and the two list screens, registers the fragment and each
 * tag loader with NetworkMgr, then loads the movie screen. Each show method renders what is cached
 * in the database and starts a network sync when the entry is missing or older than 30 minutes.
 * onApiCallFinished matches each response to its api instance, caches and re-renders on success,
 * and schedules delayed retries through the static handler on failure. A screen's data is loaded
 * lazily the first time the pager switches to it, and onDestroy unregisters the listeners.
 */
package tv.renvalio.android.ocher.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.renvalio.android.api.AutoShareApi;
import tv.renvalio.android.api.ChannelCategoryIndexApi;
import tv.renvalio.android.api.ChannelFeaturedSeriesIndexApi;
import tv.renvalio.android.api.ConfigShowApi;
import tv.renvalio.android.api.ConfigShowListApi;
import tv.renvalio.android.api.TagSearchApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.AutoShare;
import tv.renvalio.android.data.CachedData;
import tv.renvalio.android.data.ChannelCategory;
import tv.renvalio.android.data.ChannelCategoryTag;
import tv.renvalio.android.data.ChannelFeaturedSeries;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.HomeBannerItem;
import tv.renvalio.android.data.HomeBottomAdItem;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.misc.DensityUtil;
import tv.renvalio.android.ocher.widget.HomeTagAdapter;
import tv.renvalio.android.peach.moviekb.HomeBottomAdActivity;
import tv.renvalio.android.peach.moviekb.OcherUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.SearchActivity;
import tv.renvalio.android.peach.moviekb.SearchTagActivity;
import tv.renvalio.android.peach.moviekb.SeriesActivity;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.android.widget.RoundImageView;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.JavaLangUtils;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;
import tv.renvalio.peterson.view.HorizontalPager;
import tv.renvalio.peterson.view.HorizontalPagerListener;

public class HomeActivityListTab extends Fragment implements
		NetworkMgr.OnApiCallFinishedListener {
	/**
	 * Turns the states of a list loader into text on a footer button, and reveals "show all" views
	 * once a load succeeds. The button is disabled in every state handled here, so only its text
	 * and visibility change.
	 */
	class OnListLoaderLoadListener implements HHApiListLoader.OnLoadListener {
		private final String displayText;
		private final Button bottomBtn;
		private final List<View> showAllButtons;

		public OnListLoaderLoadListener(String displayText, Button bottomBtn) {
			// Passes a null list of show-all views, so onLoadingSucceeded returns without doing
			// anything for listeners built this way.
			this(displayText, bottomBtn, null);
		}

		public OnListLoaderLoadListener(String displayText, Button bottomBtn,
				List<View> showAllButtons) {
			this.displayText = displayText;
			this.bottomBtn = bottomBtn;
			this.showAllButtons = showAllButtons;
		}

		@Override
		public void onLoadingFailed() {
			bottomBtn.setEnabled(false);
			// Picks the message by network state: with no network available the user is told the
			// connection is weak; otherwise the failure is reported as a server problem.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				bottomBtn.setText("服务器开小差了，稍等一会吧...");
			} else {
				bottomBtn.setText("您的网络好像不给力哦～");
			}
		}

		@Override
		public void onLoadingFinished() {
			bottomBtn.setEnabled(false);
			// With no display text, which is how initChannelList builds every listener, the footer
			// button is hidden once all items are loaded; otherwise it reads "no more" followed by
			// the text.
			if (TextUtils.isEmpty(displayText)) {
				bottomBtn.setVisibility(View.GONE);
			} else {
				bottomBtn.setText("没有更多" + displayText + "了...");
			}
		}

		@Override
		public void onLoadingSucceeded() {
			// A null or empty list returns early; otherwise each collected show-all view is made
			// visible after a successful load.
			if (showAllButtons == null || showAllButtons.size() == 0) {
				return;
			}
			for (View view : showAllButtons) {
				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onStartLoading() {
			bottomBtn.setEnabled(false);
			bottomBtn.setText("正在载入中，请稍候...");
		}
	}

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes. Besides banners, this age limit decides
	 * staleness for the bottom ads, categories and featured series caches.
	 */
	private static final long BANNER_ITEMS_EXPIRE_TIME = 30 * 60 * 1000;
	private static final int CATEGORY_SCREEN = 0;
	/**
	 * Only the suggest screen has a channel name, so get() returns null for the movie screen and
	 * initChannelList passes that null to its api's constructor. SUGGEST_SCREEN and MOVIE_SCREEN
	 * are compile-time constants, so they already hold their values here even though they are
	 * declared further down.
	 */
	private static final Map<Integer, String> CHANNEL_FEATURED_SERIES_INDEX_API_CHANNEL_MAPPING = new HashMap<Integer, String>() {
		{
			put(SUGGEST_SCREEN, "home");
		}
	};
	/**
	 * Its keys decide which screens initChannelList builds a list for; the category screen has no
	 * entry because it uses categoryList instead.
	 */
	private static final Map<Integer, Integer> CHANNEL_LIST_VIEW_MAPPING = new HashMap<Integer, Integer>() {
		{
			put(MOVIE_SCREEN, R.id.movieListView);
			put(SUGGEST_SCREEN, R.id.suggestListView);
		}
	};
	/**
	 * Ancestor tag ids per screen, used both to scope that screen's TagSearchApi and as an extra
	 * when a show-all button opens SearchTagActivity.
	 */
	private static final Map<Integer, String> CHANNEL_TAG_ANCESTOR_TAG_IDS_MAPPING = new HashMap<Integer, String>() {
		{
			put(MOVIE_SCREEN, TagSearchApi.MONGOID_MOVIE);
			put(SUGGEST_SCREEN, TagSearchApi.MONGOID_SERIES);
		}
	};
	/**
	 * Only the suggest screen's tag adapter receives a series category string, resolved from this
	 * resource id in initChannelList.
	 */
	private static final Map<Integer, Integer> CHANNEL_TAG_SERIES_CATEGORIES_MAPPING = new HashMap<Integer, Integer>() {
		{
			put(SUGGEST_SCREEN, R.string.common_tv);
		}
	};
	/**
	 * Images are cached on disc but not in memory, scaled exactly to the view, and the view is
	 * cleared before each load so a recycled view never shows an old picture.
	 */
	private static final DisplayImageOptions DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true)
			.build();
	private static final String GA_PREFIX = "home";
	/**
	 * Analytics page names per screen index. onScreenSwitch joins two of them with the action, so
	 * a tap from movies to suggestions tracks "home/movie_home/tvplay_click".
	 */
	private static final Map<Integer, String> GA_PREFIX_PAGES = new HashMap<Integer, String>() {
		{
			put(CATEGORY_SCREEN, "home/category");
			put(MOVIE_SCREEN, "home/movie");
			put(SUGGEST_SCREEN, "home/tvplay");
		}
	};
	/**
	 * Retry limits and intervals for the banner and category requests; the bottom ad retries in
	 * onApiCallFinished use the same values written as literals (5 attempts, 5000 ms).
	 */
	private static final int MAX_RETRY_GET_BANNER_COUNT = 5;
	private static final int MAX_RETRY_GET_CHANNEL_CATEGORY_COUNT = 5;
	private static final int MOVIE_SCREEN = 1;
	/**
	 * Message codes that tell the handler which api to restart; each is removed before resending,
	 * so at most one retry per kind is pending.
	 */
	private static final int MSG_GET_BANNER = 0;
	private static final int MSG_GET_BOTTOM_AD = 2;
	private static final int MSG_GET_CHANNEL_CATEGORY = 1;
	private static final long RETRY_GET_BANNER_INTERVAL = 5 * 1000;
	private static final long RETRY_GET_CHANNEL_CATEGORY_INTERVAL = 5 * 1000;
	private static final int SCREEN_COUNT = 3;
	private static final int SUGGEST_SCREEN = 2;
	/**
	 * Handles delayed retry messages. msg.obj carries the fragment, whose api field is started
	 * again through NetworkMgr; messages whose obj is not this fragment type are ignored. Because
	 * the handler is static, each queued message holds a reference to the fragment until it is
	 * delivered.
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof HomeActivityListTab
					&& msg.what == MSG_GET_BANNER) {
				HomeActivityListTab homeActivityListTab = (HomeActivityListTab) msg.obj;
				NetworkMgr.getInstance().startSync(
						homeActivityListTab.homeBannerItemApi);
			} else if (msg.obj instanceof HomeActivityListTab
					&& msg.what == MSG_GET_CHANNEL_CATEGORY) {
				HomeActivityListTab homeActivityListTab = (HomeActivityListTab) msg.obj;
				NetworkMgr.getInstance().startSync(
						homeActivityListTab.channelCategoryIndexApi);
			} else if (msg.obj instanceof HomeActivityListTab
					&& msg.what == MSG_GET_BOTTOM_AD) {
				HomeActivityListTab homeActivityListTab = (HomeActivityListTab) msg.obj;
				NetworkMgr.getInstance().startSync(
						homeActivityListTab.homeBottomAdItemApi);
			}
		}
	};

	/**
	 * Records how the pending screen switch began: tab clicks set "click" before paging, and
	 * onScreenSwitch appends the value to the tracked event, then resets it to "slide" so a later
	 * swipe is reported correctly.
	 */
	private String action = "slide";

	private LinearLayout categoryList;
	/**
	 * Category, featured-series and tag api and loader objects are created in initCategoryList and
	 * initChannelList and reused for every sync, and onApiCallFinished tells responses apart by
	 * comparing against these exact instances.
	 */
	private ChannelCategoryIndexApi channelCategoryIndexApi;
	private Map<Integer, ChannelFeaturedSeriesIndexApi> channelFeaturedSeriesIndexApis;
	private Map<Integer, HHApiListLoader<Tag>> channelTagLoaders;
	private Map<Integer, TagSearchApi> channelTagSearchApis;
	private ConfigShowApi<HomeBannerItem[]> homeBannerItemApi;
	/**
	 * Keeps the last banner array read from the cache; when the cache read returns null, the
	 * previous value stays and is rendered again.
	 */
	private HomeBannerItem[] homeBannerItems;
	private LinearLayout homeBottomAdContainer;
	private ConfigShowListApi<HomeBottomAdItem> homeBottomAdItemApi;
	private HorizontalPager homePager;

	private RelativeLayout.LayoutParams indicatorLayoutParams;
	private LayoutInflater inflater;
	private boolean isCategoryListInit = false;

	/**
	 * Whether a screen's featured series have been drawn from a cache entry.
	 * showChannelFeaturedSerieses returns for screens without a key here and for screens already
	 * marked true.
	 */
	private Map<Integer, Boolean> isChannelFeaturedSeriesInit = new HashMap<Integer, Boolean>() {
		{
			put(MOVIE_SCREEN, false);
			put(SUGGEST_SCREEN, false);
		}
	};
	/**
	 * Each flag ensures loadData performs the first-time load of its screen only once; the
	 * category screen uses isCategoryListInit.
	 */
	private boolean isMovieListInited = false;
	private boolean isSuggestListInited = false;

	private Map<Integer, View> listHeaders;

	/**
	 * Index of the screen shown, 0 to 2. It is set to the movie screen before initPager, which
	 * reads it for the initial page and indicator.
	 */
	private int mCurrentScreen;

	private LinearLayout popupLoadingNotification;
	/**
	 * These counters are only incremented, so each api gets at most five delayed retries during
	 * the fragment's lifetime.
	 */
	private int retryGetBannerCount;
	private int retryGetBottomAdCount;
	private int retryGetChannelCategoryCount;

	private int screenWidth;

	private AutoShareApi shareApi;

	private Map<Integer, View> tabButtons;

	private View topButtonIndicator;

	private View view;

	private void hideLoadingNotification() {
		// Fades the popup out and keeps the faded state until the end callback stops the spinner's
		// animation and hides the popup with GONE.
		Animation animOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_out);
		animOut.setFillBefore(true);
		animOut.setFillAfter(true);
		popupLoadingNotification.startAnimation(animOut);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				getActivity().findViewById(
						R.id.LoadingIndicator).setAnimation(null);
				popupLoadingNotification.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	private void indicateCurrentScreen() {
		// The indicator is one third of the screen wide and is placed by its margins. With
		// screenWidth 1080 and mCurrentScreen 1, the left margin is 360 and the right margin is (3
		// - 1 - 1) * 360 = 360.
		int oneScreenTotal = (screenWidth / SCREEN_COUNT);
		indicatorLayoutParams.setMargins(mCurrentScreen * oneScreenTotal, 0,
				(SCREEN_COUNT - mCurrentScreen - 1)
						* oneScreenTotal, 0);
		topButtonIndicator.setLayoutParams(indicatorLayoutParams);
	}

	/**
	 * Only binds the container and creates the api; nothing is loaded until loadData first reaches
	 * the category screen.
	 */
	private void initCategoryList() {
		categoryList = (LinearLayout) view.findViewById(R.id.CategoryList);
		channelCategoryIndexApi = new ChannelCategoryIndexApi();
	}

	/**
	 * Builds the movie and suggest screens: for each one a header, a status footer, a tag search
	 * api, an adapter and a loader, stored in the maps allocated in onCreate. The banner api is
	 * created first because showBannerItems uses it once the movie screen loads.
	 */
	private void initChannelList() {
		homeBannerItemApi = new ConfigShowApi<HomeBannerItem[]>(
				HomeBannerItem[].class, "home_banners");
		for (final Integer screen : CHANNEL_LIST_VIEW_MAPPING.keySet()) {
			final List<View> showAllButtons = new ArrayList<View>();
			ListView listView = (ListView) view.findViewById(CHANNEL_LIST_VIEW_MAPPING
					.get(screen));
			// Both screens inflate the same header layout; the movie screen's copy holds the
			// suggest banner used by showBannerItems, and the suggest screen's copy holds the
			// featured series container.
			View header = inflater.inflate(R.layout.home_suggest_header,
					null);
			listHeaders.put(screen, header);
			channelFeaturedSeriesIndexApis.put(screen,
					new ChannelFeaturedSeriesIndexApi(
							CHANNEL_FEATURED_SERIES_INDEX_API_CHANNEL_MAPPING
									.get(screen)));
			// Headers and footers are added before setAdapter, which older Android list views
			// require.
			listView.addHeaderView(header);
			View loadingIndicator = inflater
					.inflate(R.layout.home_list_btn, null);
			loadingIndicator.findViewById(R.id.Line).setVisibility(View.GONE);
			loadingIndicator.findViewById(R.id.copyrightTips).setVisibility(View.GONE);
			listView.addFooterView(loadingIndicator);
			// The movie screen hides both show-all views; the suggest screen collects them, so
			// they appear only after its tag list loads successfully.
			if (screen == MOVIE_SCREEN) {
				header.findViewById(R.id.showAllTag).setVisibility(View.GONE);
				loadingIndicator.findViewById(R.id.showAllTag).setVisibility(
						View.GONE);
			} else {
				showAllButtons.add(header.findViewById(R.id.showAllTag));
				showAllButtons.add(loadingIndicator
						.findViewById(R.id.showAllTag));
			}
			// Only the suggest screen gets the bottom ad footer. showBottomAd runs right after its
			// container and api exist, so cached ads appear at once and stale ones are refreshed.
			if (screen == SUGGEST_SCREEN) {
				View homeBottomAdView = inflater.inflate(
						R.layout.home_bottom_ad, null);
				listView.addFooterView(homeBottomAdView);
				homeBottomAdContainer = (LinearLayout) homeBottomAdView
						.findViewById(R.id.BottomAdContainer);
				homeBottomAdItemApi = new ConfigShowListApi<HomeBottomAdItem>(
						HomeBottomAdItem[].class, "home_bottom_ads");
				showBottomAd();
			}
			// Results are limited to the screen's ancestor tag ids and to the series-brief-comment
			// type; the same id and type are passed to SearchTagActivity when show-all is tapped.
			TagSearchApi channelTagSearchApi = new TagSearchApi(0, 20);
			channelTagSearchApi.setAncestorTagIds(CHANNEL_TAG_ANCESTOR_TAG_IDS_MAPPING
					.get(screen));
			channelTagSearchApi
					.setT(new int[] { TagSearchApi.TYPE_SERIES_BRIEF_COMMENT });
			channelTagSearchApis.put(screen, channelTagSearchApi);
			HomeTagAdapter channelTagAdapter = new HomeTagAdapter(
					(BaseActivity) getActivity(), GA_PREFIX_PAGES.get(screen));
			if (CHANNEL_TAG_SERIES_CATEGORIES_MAPPING
					.containsKey(screen)) {
				channelTagAdapter.setSeriesCategories(new String[] { getResources()
						.getString(
								CHANNEL_TAG_SERIES_CATEGORIES_MAPPING.get(screen)) });
			}
			listView.setAdapter(channelTagAdapter);
			HHApiListLoader<Tag> channelTagLoader = new HHApiListLoader<Tag>(
					channelTagAdapter, listView, channelTagSearchApi);
			channelTagLoader.setOnLoadListener(new OnListLoaderLoadListener(
					null, (Button) loadingIndicator.findViewById(R.id.Btn),
					showAllButtons));
			// setLoadOnce is true for every screen except movies.
			channelTagLoader.setLoadOnce(screen != MOVIE_SCREEN);
			channelTagLoaders.put(screen, channelTagLoader);
			for (View showAllButton : showAllButtons) {
				// Both show-all views of a screen open the full tag search for the same ancestor
				// ids and type as the list, then track the click under that screen's page name.
				showAllButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SearchTagActivity.class);
						intent.putExtra(
								"ancestorTagIds",
								CHANNEL_TAG_ANCESTOR_TAG_IDS_MAPPING
										.get(screen));
						intent.putExtra("title", "特色分类");
						intent.putExtra("type", new int[] { TagSearchApi.TYPE_SERIES_BRIEF_COMMENT });
						HomeActivityListTab.this.startActivity(intent);
						((BaseActivity) getActivity()).trackEvent(GA_PREFIX_PAGES
								.get(screen), "topic.all.click");
					}
				});
			}
		}
	}

	private void initLayout() {
		// Order matters: mCurrentScreen must be set before initPager reads it, the popup must be
		// found before loadData shows or hides it, and initChannelList needs the inflater and maps
		// set up in onCreateView and onCreate. The auto-share request started here is answered in
		// onApiCallFinished.
		mCurrentScreen = MOVIE_SCREEN;
		popupLoadingNotification = (LinearLayout) view.findViewById(R.id.PopupLoadingNotification);
		shareApi = new AutoShareApi();
		NetworkMgr.getInstance().startSync(shareApi);
		initPager();
		initSearchBox();
		initTabButton();
		initCategoryList();
		initChannelList();
	}

    private void initPager() {
        homePager = (HorizontalPager) view.findViewById(R.id.HomePager);
        // A switch to the same screen only resets the action. A real change tracks a
        // "from_to_action" event, updates mCurrentScreen and the page view, moves the indicator
        // and lazily loads the new screen.
        homePager.setListener(new HorizontalPagerListener() {
            @Override
            public void onScreenSwitch(int currentScreen) {
                if (mCurrentScreen == currentScreen) {
                    action = "slide";
                } else {
                    ((BaseActivity) getActivity()).trackEvent(GA_PREFIX, GA_PREFIX_PAGES.get(mCurrentScreen) + "_" + GA_PREFIX_PAGES.get(currentScreen)+ "_" + action);
                    mCurrentScreen = currentScreen;
                    ((BaseActivity) getActivity()).trackPageView(GA_PREFIX_PAGES.get(currentScreen));
                    action = "slide";
                    indicateCurrentScreen();
                    loadData(currentScreen);
                }
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Lets the indicator follow a drag. With screenWidth 1080 and l 1080, one page
                // scrolled, the left margin is 360 and the right is 1080 - 360 - 360 = 360, the
                // same place indicateCurrentScreen gives screen 1.
                int indicatorWidth = screenWidth / SCREEN_COUNT;
                int newLeft = l / SCREEN_COUNT;
                indicatorLayoutParams.setMargins(newLeft, 0, screenWidth - indicatorWidth - newLeft, 0);
                topButtonIndicator.setLayoutParams(indicatorLayoutParams);
            }
        });
        topButtonIndicator = view.findViewById(R.id.topButtonIndicator);
        // The indicator is 3 dp tall and placed below the top button container; its width is set
        // through the left and right margins.
        indicatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity().getApplicationContext(), 3));
        indicatorLayoutParams.addRule(RelativeLayout.BELOW, R.id.topButtonContainer);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        // Puts the pager on the starting screen and tracks its page view; the starting screen's
        // data itself is loaded by onCreateView.
        homePager.setCurrentScreen(mCurrentScreen, false);
        ((BaseActivity) getActivity()).trackPageView(GA_PREFIX_PAGES.get(mCurrentScreen));
        indicateCurrentScreen();
    }

	private void initSearchBox() {
		final EditText homeSearchBoxEditText = (EditText) view.findViewById(R.id.homeSearchBoxEditText);
		final View maskView = view.findViewById(R.id.maskView);
		// Only an Enter key-down event triggers a search; editor actions that come without a
		// KeyEvent return false and are left to the default handling. The keyboard is hidden and
		// SearchActivity opens with the typed text, which may be empty.
		homeSearchBoxEditText
				.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 点击了键盘的确定键
						if (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							// 收起输入法
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							// 搜索
							Intent intent = new Intent(getActivity(),
									SearchActivity.class);
							final String keyword = v.getText().toString();
							intent.putExtra("keyword", keyword);
							((BaseActivity) getActivity())
									.startActivity(intent);
							((BaseActivity) getActivity())
									.trackEvent(
											GA_PREFIX_PAGES.get(mCurrentScreen),
											"search.submit");
							return true;
						}
						return false;
					}
				});
		// Focus shows the mask view over the content. Tapping the mask clears focus, which hides
		// the mask again through this listener, and closes the keyboard.
		homeSearchBoxEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						maskView.setVisibility(hasFocus ? View.VISIBLE
								: View.GONE);
						if (hasFocus) {
							((BaseActivity) getActivity()).trackEvent(
									GA_PREFIX_PAGES.get(mCurrentScreen),
									"search");
						}
					}
				});
		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				homeSearchBoxEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						homeSearchBoxEditText.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Maps each screen index to its tab button. A click sets the action to "click" before paging,
	 * so the switch callback reports how the switch started.
	 */
	private void initTabButton() {
		tabButtons = new HashMap<Integer, View>();
		tabButtons.put(CATEGORY_SCREEN,
				view.findViewById(R.id.tabCategoryBtn));
		tabButtons.put(MOVIE_SCREEN,
				view.findViewById(R.id.tabMovieBtn));
		tabButtons.put(SUGGEST_SCREEN,
				view.findViewById(R.id.tabSuggestBtn));
		for (final int tabButtonIndex : tabButtons.keySet()) {
			View currentTabButton = tabButtons.get(tabButtonIndex);
			currentTabButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action = "click";
					homePager.setCurrentScreen(tabButtonIndex, true);
				}
			});
		}
	}

	protected void loadData(int currentScreen) {
		// Marks only the button of the requested screen as selected.
		for (final int tabButtonIndex : tabButtons.keySet()) {
			tabButtons.get(tabButtonIndex).setSelected(
					tabButtonIndex == currentScreen);
		}

		// Each screen's first load is done once, guarded by its flag: categories render from
		// cache, movies show the banner and start their tag loader, suggestions show featured
		// series and start their tag loader.
		switch (currentScreen) {
		case CATEGORY_SCREEN:
			if (!isCategoryListInit) {
				isCategoryListInit = true;
				showLoadingNotification();
				showCategoryListItems();
			}
			break;
		case MOVIE_SCREEN:
			if (!isMovieListInited) {
				isMovieListInited = true;
				showLoadingNotification();
				showBannerItems();
				channelTagLoaders.get(MOVIE_SCREEN).init();
			}
			break;
		case SUGGEST_SCREEN:
			if (!isSuggestListInited) {
				isSuggestListInited = true;
				showLoadingNotification();
				showChannelFeaturedSerieses(SUGGEST_SCREEN);
				channelTagLoaders.get(SUGGEST_SCREEN).init();
			}
			break;
		}

		// This runs on every call and in the same pass as the requests, so the popup starts fading
		// right away instead of waiting for any network response.
		hideLoadingNotification();
	}

	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
		// Responses are matched by api instance; featured series responses are matched by type and
		// then by their channel name.
		if (response.getApi() == homeBannerItemApi) {
			if (response.isSucceeded()) {
				// On success the data is stored with the current time and the screen is redrawn
				// from the cache. Because the entry was just stamped, the show method finds it
				// fresh and does not start another sync.
				CachedData cachedData = new CachedData();
				cachedData.setData(response.getData());
				cachedData.setUpdatedAt(System.currentTimeMillis());
				cachedData.save(DataMgr.getInstance(),
						"Home.HomeTab.BannerItems");
				showBannerItems();
			} else if (retryGetBannerCount < MAX_RETRY_GET_BANNER_COUNT) {
				retryGetBannerCount++;
				// Earlier pending banner retries are dropped, so only one is queued, sent again
				// after RETRY_GET_BANNER_INTERVAL (5 s).
				handler.removeMessages(MSG_GET_BANNER);
				handler.sendMessageDelayed(
						handler.obtainMessage(MSG_GET_BANNER, this),
						RETRY_GET_BANNER_INTERVAL);
			}
		} else if (response.getApi() == shareApi) {
			if (response.isSucceeded() && response.getData() != null) {
				AutoShare autoShare = (AutoShare) response.getData();
				// Stores the auto-share flag in the private "share" preferences; apply writes to
				// disk asynchronously.
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("tencent", autoShare.isTencentWeibo());
				editor.apply();
			}
		} else if (response.getApi() == channelCategoryIndexApi) {
			if (response.isSucceeded()) {
				CachedData cachedData = new CachedData();
				cachedData.setData(response.getData());
				cachedData.setUpdatedAt(System.currentTimeMillis());
				cachedData.save(DataMgr.getInstance(),
						"Home.HomeTab.Cateogry");
				showCategoryListItems();
			} else if (retryGetChannelCategoryCount < MAX_RETRY_GET_CHANNEL_CATEGORY_COUNT) {
				retryGetChannelCategoryCount++;
				handler.removeMessages(MSG_GET_CHANNEL_CATEGORY);
				handler.sendMessageDelayed(
						handler.obtainMessage(MSG_GET_CHANNEL_CATEGORY, this),
						RETRY_GET_CHANNEL_CATEGORY_INTERVAL);
			}
		} else if (response.getApi() instanceof ChannelFeaturedSeriesIndexApi) {
			if (response.isSucceeded()) {
				ChannelFeaturedSeriesIndexApi api = (ChannelFeaturedSeriesIndexApi) response
						.getApi();
				String channel = api.getChannel();
				// Finds the screen whose channel name matches the response's channel, which is
				// "home" for suggestions only, then caches under a key suffixed with the screen
				// index, such as "Home.HomeTab.ChannelFeaturedSerieses2". If that screen was
				// already drawn from an older cache entry, its flag is true and the redraw call
				// returns without changes.
				for (Integer screen : CHANNEL_FEATURED_SERIES_INDEX_API_CHANNEL_MAPPING
						.keySet()) {
					if (channel
							.equals(CHANNEL_FEATURED_SERIES_INDEX_API_CHANNEL_MAPPING
									.get(screen))) {
						CachedData cachedData = new CachedData();
						cachedData.setData(response.getData());
						cachedData.setUpdatedAt(System.currentTimeMillis());
						cachedData.save(DataMgr.getInstance(),
								"Home.HomeTab.ChannelFeaturedSerieses"
										+ screen);
						showChannelFeaturedSerieses(screen);
						break;
					}
				}
			}
		} else if (response.getApi() == homeBottomAdItemApi) {
			if (response.isSucceeded()) {
				CachedData cachedData = new CachedData();
				cachedData.setData(response.getData());
				cachedData.setUpdatedAt(System.currentTimeMillis());
				cachedData.save(DataMgr.getInstance(),
						"HomeActivityListTab.BottomAd");
				showBottomAd();
			} else if (retryGetBottomAdCount < 5) {
				retryGetBottomAdCount++;
				handler.removeMessages(MSG_GET_BOTTOM_AD);
				handler.sendMessageDelayed(
						handler.obtainMessage(MSG_GET_BOTTOM_AD, this),
						5000L);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The maps are allocated here, before onCreateView, because initChannelList fills them.
		listHeaders = new HashMap<Integer, View>();
		channelFeaturedSeriesIndexApis = new HashMap<Integer, ChannelFeaturedSeriesIndexApi>();
		channelTagSearchApis = new HashMap<Integer, TagSearchApi>();
		channelTagLoaders = new HashMap<Integer, HHApiListLoader<Tag>>();
	}

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater is kept because the show methods inflate category blocks, tag lines and
		// series lines later.
		inflater = mInflater;
		view = inflater.inflate(R.layout.home_tab_list, null);

		initLayout();
		// Registration comes after initLayout because the tag loaders exist only once
		// initChannelList has run, and each loader must receive its own api responses.
		NetworkMgr.getInstance().addOnApiCallFinishedListener(this);
		for (Integer screen : channelTagLoaders.keySet()) {
			NetworkMgr.getInstance().addOnApiCallFinishedListener(
					channelTagLoaders.get(screen));
		}
		// The movie screen's data is loaded directly here so the initial page has content.
		loadData(MOVIE_SCREEN);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this fragment and every tag loader registered in onCreateView from NetworkMgr.
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
		for (Integer screen : channelTagLoaders.keySet()) {
			NetworkMgr.getInstance().removeOnApiCallFinishedListener(
					channelTagLoaders.get(screen));
		}
	}

	/**
	 * Draws the movie header's banner from the cached banner list and starts a sync when the cache
	 * is missing, older than 30 minutes, or holds no array. Example: an entry saved 31 minutes ago
	 * is drawn and then refreshed.
	 */
	private void showBannerItems() {
		boolean updateNeeded = false;
		CachedData cachedData = CachedData
				.readFromDatabase("Home.HomeTab.BannerItems");
		if (cachedData != null) {
			homeBannerItems = (HomeBannerItem[]) cachedData.getData();
			updateNeeded |= cachedData.getUpdatedAt() < System
					.currentTimeMillis() - BANNER_ITEMS_EXPIRE_TIME;
		} else {
			updateNeeded = true;
		}

		HomeBannerItem suggestBannerItem = null;
		if (homeBannerItems != null) {
			for (HomeBannerItem item : homeBannerItems) {
				// The first item whose tab is "recommend" is used; items without a tab are
				// skipped, and with no match the banner is hidden.
				if (item.getTab() != null && item.getTab().equals("recommend")) {
					suggestBannerItem = item;
					break;
				}
			}
		} else {
			updateNeeded = true;
		}

		View suggestBanner = listHeaders.get(MOVIE_SCREEN).findViewById(
				R.id.suggestBanner);
		if (suggestBannerItem == null) {
			suggestBanner.setVisibility(View.GONE);
		} else {
			suggestBanner.setVisibility(View.VISIBLE);
			String title = suggestBannerItem.getTitle();
			String imageUrl = suggestBannerItem.getImageUrl();
			final String url = suggestBannerItem.getUrl();
			// An empty title hides the caption; the image loads only when a URL is present, and a
			// tap opens the item's URL.
			if (TextUtils.isEmpty(title)) {
				((TextView) suggestBanner.findViewById(R.id.bannerTextView))
						.setVisibility(View.GONE);
			} else {
				((TextView) suggestBanner.findViewById(R.id.bannerTextView))
						.setText(title);
			}
			if (!TextUtils.isEmpty(imageUrl)) {
				ImageLoader.getInstance().displayImage(
						imageUrl,
						(RoundImageView) suggestBanner
								.findViewById(R.id.bannerRoundImageView),
						DISPLAY_IMAGE_OPTIONS);
			}
			suggestBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseActivity) getActivity()).trackEvent(
							GA_PREFIX_PAGES.get(mCurrentScreen),
							"feature.click");
					OcherUtils.openUrl(getActivity(), url);
				}
			});
		}

		// The sync starts after drawing, so cached content shows while the fresh copy is fetched.
		if (updateNeeded) {
			NetworkMgr.getInstance().startSync(homeBannerItemApi);
		}
	}

	/**
	 * Fills the bottom ad slots from the cache, refreshing it under the same 30-minute rule. The
	 * slot loop stops before the container's last child. Example with 5 children and 3 ads:
	 * children 0 to 2 show ads, child 3 becomes INVISIBLE so it keeps its space, and child 4 is
	 * not filled with an ad.
	 */
	private void showBottomAd() {
		boolean updateNeeded = false;
		CachedData cachedData = CachedData
				.readFromDatabase("HomeActivityListTab.BottomAd");
		HomeBottomAdItem[] homeBottomAdItems = null;
		if (cachedData != null) {
			homeBottomAdItems = (HomeBottomAdItem[]) cachedData.getData();
			updateNeeded |= cachedData.getUpdatedAt() < System
					.currentTimeMillis() - BANNER_ITEMS_EXPIRE_TIME;
		} else {
			updateNeeded = true;
		}
		if (homeBottomAdItems != null && homeBottomAdItems.length != 0) {
			homeBottomAdContainer.setVisibility(View.VISIBLE);
			for (int index = 0; index < homeBottomAdContainer.getChildCount() - 1; index++) {
				View homeBottomAdView = homeBottomAdContainer.getChildAt(index);
				if (index >= homeBottomAdItems.length) {
					homeBottomAdView.setVisibility(View.INVISIBLE);
				} else {
					final HomeBottomAdItem adItem = homeBottomAdItems[index];
					ImageLoader.getInstance().displayImage(
							adItem.getImageUrl(),
							((RoundImageView) homeBottomAdView
									.findViewById(R.id.ImageView)));
					((TextView) homeBottomAdView.findViewById(R.id.TextView))
							.setText(adItem.getTitle());
					homeBottomAdView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									OcherUtils.openUrl(getActivity(),
											adItem.getUrl());
								}
							});
				}
			}
			// ViewMore is hidden when there are fewer ads than children; with 5 children and 5 or
			// more ads it gets a click listener that opens HomeBottomAdActivity.
			if (homeBottomAdItems.length < homeBottomAdContainer
					.getChildCount()) {
				homeBottomAdContainer.findViewById(R.id.ViewMore)
						.setVisibility(View.GONE);
			} else {
				homeBottomAdContainer.findViewById(R.id.ViewMore)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity()
										.getApplicationContext(),
										HomeBottomAdActivity.class);
								startActivity(intent);
								((BaseActivity) getActivity()).trackEvent(
										GA_PREFIX, "view.more.bottomad.click");
							}
						});
			}
		} else {
			homeBottomAdContainer.setVisibility(View.GONE);
		}

		if (updateNeeded) {
			NetworkMgr.getInstance().startSync(homeBottomAdItemApi);
		}
	}

	/**
	 * Rebuilds the whole category list from the cache and syncs it under the 30-minute rule.
	 * Categories with no tags are skipped; each remaining one becomes a block with an icon, a
	 * clickable name and rows of tag buttons.
	 */
	private void showCategoryListItems() {
		boolean updateNeeded = false;
		CachedData cachedData = CachedData
				.readFromDatabase("Home.HomeTab.Cateogry");
		ChannelCategory[] channelCategories = null;
		if (cachedData != null) {
			channelCategories = (ChannelCategory[]) cachedData.getData();
			updateNeeded |= cachedData.getUpdatedAt() < System
					.currentTimeMillis() - BANNER_ITEMS_EXPIRE_TIME;
		} else {
			updateNeeded = true;
		}

		if (channelCategories != null && categoryList != null) {
			categoryList.removeAllViews();
			for (ChannelCategory channelCategory : channelCategories) {
				if (channelCategory.getTags() == null
						|| channelCategory.getTags().size() == 0) {
					continue;
				}
				View channelCategoryBlock = inflater.inflate(R.layout.channel_category_block, null);
				ImageView iconImageView = ((ImageView) channelCategoryBlock.findViewById(R.id.iconImageView));
				TextView nameTextView = ((TextView) channelCategoryBlock.findViewById(R.id.nameTextView));
				LinearLayout tagContainerLinearLayout = (LinearLayout) channelCategoryBlock.findViewById(R.id.tagContainerLinearLayout);
				final ChannelCategory currentCategory = channelCategory;
				final List<String> channelCategoryIncluded = channelCategory.getIncluded();
				final List<String> channelCategoryExcluded = channelCategory.getExcluded();
				final List<String> channelCategoryFilter = channelCategory.getFilter();
				ImageLoader.getInstance().displayImage(channelCategory.getIconUrl(), iconImageView, DISPLAY_IMAGE_OPTIONS);
				nameTextView.setText(channelCategory.getName());
				nameTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A name tap does nothing when the category has no included tags;
						// otherwise SearchActivity gets the included, excluded and filter tag
						// lists, each joined with commas and added only when non-empty.
						if (channelCategoryIncluded == null || channelCategoryIncluded.size() == 0) {
							return;
						}
						Intent intent = new Intent(getActivity(),
								SearchActivity.class);
						intent.putExtra("title", currentCategory.getName());
						if (channelCategoryIncluded != null && channelCategoryIncluded.size() > 0) {
							intent.putExtra("tagName", JavaLangUtils.implode(channelCategoryIncluded.toArray(new String[channelCategoryIncluded.size()]), ","));
						}
						if (channelCategoryExcluded != null && channelCategoryExcluded.size() > 0) {
							intent.putExtra("excludedTagName", JavaLangUtils.implode(channelCategoryExcluded.toArray(new String[channelCategoryExcluded.size()]), ","));
						}
						if (channelCategoryFilter != null && channelCategoryFilter.size() > 0) {
							intent.putExtra("filter[tagName]", JavaLangUtils.implode(channelCategoryFilter.toArray(new String[channelCategoryFilter.size()]), ","));
						}
						startActivity(intent);
						((BaseActivity) getActivity()).trackEvent(
								GA_PREFIX_PAGES.get(CATEGORY_SCREEN),
								currentCategory.getName() + ".click");
					}
				});
				List<LinearLayout> tagLines = new ArrayList<LinearLayout>();
				LinearLayout tagLine = null;
				// Tags fill rows of four slots. Example with 10 tags: rows start at counters 0, 4
				// and 8, giving rows of 4, 4 and 2; the last row's two unused slots keep their
				// layout state.
				for (int channelCategoryTagCounter = 0; channelCategoryTagCounter < channelCategory.getTags().size();
					 channelCategoryTagCounter++) {
					final ChannelCategoryTag channelCategoryTag = channelCategory.getTags().get(channelCategoryTagCounter);
					// A full row is stored when the counter reaches a multiple of four, and a new
					// row is inflated on the next step.
					if (tagLine != null && channelCategoryTagCounter % 4 == 0) {
						tagLines.add(tagLine);
						tagLine = null;
					}
					if (tagLine == null) {
						tagLine = (LinearLayout) inflater.inflate(R.layout.channel_category_tag_line, null);
					}
					TextView tagNameTextView = (TextView) tagLine.getChildAt(channelCategoryTagCounter % 4);
					tagNameTextView.setText(channelCategoryTag.getName());
					tagNameTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									SearchActivity.class);
							List<String> included = channelCategoryTag.getIncluded();
							List<String> excluded = channelCategoryTag.getExcluded();
							intent.putExtra("title", channelCategoryTag.getName());
							if (included != null && included.size() > 0) {
								intent.putExtra("tagName", JavaLangUtils.implode(included.toArray(new String[included.size()]), ","));
							}
							if (excluded != null && excluded.size() > 0) {
								intent.putExtra("excludedTagName", JavaLangUtils.implode(excluded.toArray(new String[excluded.size()]), ","));
							}
							startActivity(intent);
							((BaseActivity) getActivity())
									.trackEvent(
											GA_PREFIX_PAGES.get(CATEGORY_SCREEN),
											currentCategory.getName() + "."
													+ channelCategoryTag.getName() + ".click");
						}
					});
				}
				// Stores the last, possibly partial row, which the loop never flushes itself.
				if (tagLine != null) {
					tagLines.add(tagLine);
				}
				int tagLineCounter = 0;
				for (LinearLayout channelCategoryTagLine : tagLines) {
					tagContainerLinearLayout.addView(channelCategoryTagLine);
					// Dividers go only between rows, so 3 rows get 2 dividers, each 1 dp high.
					if (tagLineCounter < tagLines.size() - 1) {
						View horiontalDivider = new View(getActivity().getApplicationContext());
						horiontalDivider.setBackgroundResource(R.drawable.series_horizontal_line);
						int padding = DensityUtil.dip2px(getActivity(), 1);
						horiontalDivider.setPadding(padding, 0, padding, 0);
						tagContainerLinearLayout.addView(horiontalDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity().getApplicationContext(), 1)));
					}
					tagLineCounter++;
				}
				categoryList.addView(channelCategoryBlock);
			}
		}

		if (updateNeeded) {
			NetworkMgr.getInstance().startSync(channelCategoryIndexApi);
		}
	}

	/**
	 * Returns unless the screen has a header, an api and a flag key, and also once its featured
	 * series are already drawn. The flag is set only when a cache entry exists, so a first run
	 * without cache still lets the api response redraw the header.
	 */
	private void showChannelFeaturedSerieses(final int screen) {
		if (!listHeaders.containsKey(screen)) {
			return;
		}
		if (!channelFeaturedSeriesIndexApis.containsKey(screen)) {
			return;
		}
		if (!isChannelFeaturedSeriesInit.containsKey(screen)) {
			return;
		}
		if (isChannelFeaturedSeriesInit.get(screen)) {
			return;
		}

		View view = listHeaders.get(screen);
		boolean updateNeeded = false;
		CachedData cachedData = CachedData
				.readFromDatabase("Home.HomeTab.ChannelFeaturedSerieses"
						+ screen);
		ChannelFeaturedSeries[] channelFeaturedSerieses = null;
		if (cachedData != null) {
			channelFeaturedSerieses = (ChannelFeaturedSeries[]) cachedData
					.getData();
			updateNeeded |= cachedData.getUpdatedAt() < System
					.currentTimeMillis() - BANNER_ITEMS_EXPIRE_TIME;
			isChannelFeaturedSeriesInit.put(screen, true);
		} else {
			updateNeeded = true;
		}

		LinearLayout container = (LinearLayout) view.findViewById(R.id.channelFeaturedSeriesContainerLinearLayout);
		container.removeAllViews();

		// Items are laid out two per line. Example with 5 items: lines of 2, 2 and 1, with the
		// second slot of the last line left as inflated. No items, or no cache, hides the
		// container.
		if (channelFeaturedSerieses != null && channelFeaturedSerieses.length != 0) {
			container.setVisibility(View.VISIBLE);

			List<LinearLayout> lines = new ArrayList<LinearLayout>();
			LinearLayout line = null;
			for (int counter = 0; counter < channelFeaturedSerieses.length; counter++) {
				if (line != null && counter % 2 == 0) {
					lines.add(line);
					line = null;
				}
				if (line == null) {
					line = (LinearLayout) inflater.inflate(R.layout.channel_featured_series_line, null);
				}
				View item = line.getChildAt(counter % 2);
				final ChannelFeaturedSeries channelFeaturedSeries = channelFeaturedSerieses[counter];
				final String seriesId = channelFeaturedSeries.getSeriesId();
				// A null series gives a null name and image, and the name view is then hidden; a
				// null owner gives a null avatar and nickname.
				final String seriesName = channelFeaturedSeries.getSeries() == null ? null : channelFeaturedSeries.getSeries().getName();
				String seriesImageUrl = channelFeaturedSeries.getSeries() == null ? null : channelFeaturedSeries.getSeries().getImageUrl(200, 200);
				final String title = channelFeaturedSeries.getTitle();
				String userAvatarUrl = channelFeaturedSeries.getOwner() == null ? null : channelFeaturedSeries.getOwner().getAvatar().getUrl();
				final String userNickName = channelFeaturedSeries.getOwner() == null ? null : channelFeaturedSeries.getOwner().getNick();
				RoundImageView seriesImageView = (RoundImageView) item.findViewById(R.id.seriesImageView);
				TextView seriesNameTextView = (TextView) item.findViewById(R.id.seriesNameTextView);
				TextView commentTextView = (TextView) item.findViewById(R.id.commentTextView);
				RoundImageView userAvatarImageView = (RoundImageView) item.findViewById(R.id.userAvatarImageView);
				userAvatarImageView.setRectAdius(DensityUtil.dip2px(getActivity().getApplicationContext(), 5));
				TextView userNickNameTextView = (TextView) item.findViewById(R.id.userNickNameTextView);
				ImageLoader.getInstance().displayImage(seriesImageUrl, seriesImageView, DISPLAY_IMAGE_OPTIONS);
				if (TextUtils.isEmpty(seriesName)) {
					seriesNameTextView.setVisibility(View.GONE);
				} else {
					seriesNameTextView.setVisibility(View.VISIBLE);
					seriesNameTextView.setText(seriesName);
				}
				if (!TextUtils.isEmpty(title)) {
					commentTextView.setText(title);
				}
				if (TextUtils.isEmpty(userAvatarUrl)) {
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.user_default_image,
							userAvatarImageView, DISPLAY_IMAGE_OPTIONS);
				} else {
					ImageLoader.getInstance().displayImage(userAvatarUrl,
							userAvatarImageView, DISPLAY_IMAGE_OPTIONS);
				}
				if (!TextUtils.isEmpty(userNickName)) {
					userNickNameTextView.setText(userNickName);
				}
				// Tapping an item opens SeriesActivity for its series id and tracks the series
				// name under the screen's page name.
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SeriesActivity.class);
						intent.putExtra("seriesId", seriesId);
						startActivity(intent);
						((BaseActivity) getActivity())
								.trackEvent(
										GA_PREFIX_PAGES.get(screen),
										"featured.series."
												+ seriesName
												+ ".click");
					}
				});
			}
			if (line != null) {
				lines.add(line);
			}
			for (LinearLayout seriesLine : lines) {
				container.addView(seriesLine);
			}
		} else {
			container.setVisibility(View.GONE);
		}

		if (updateNeeded) {
			NetworkMgr.getInstance().startSync(
					channelFeaturedSeriesIndexApis.get(screen));
		}
	}

	private void showLoadingNotification() {
		// Returns if the popup is already visible; otherwise shows it and spins LoadingIndicator
		// until hideLoadingNotification clears that animation at the end of its fade.
		if (popupLoadingNotification.getVisibility() == View.VISIBLE) {
			return;
		}
		popupLoadingNotification.setVisibility(View.VISIBLE);
		popupLoadingNotification.setAnimation(null);
		view.findViewById(
				R.id.LoadingIndicator).startAnimation(
				AnimationUtils.loadAnimation(getActivity(),
						R.anim.rotate));
	}
}
