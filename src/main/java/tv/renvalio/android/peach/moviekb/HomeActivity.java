/*
 * Hosts the main screen: a splash view swapped out after three seconds, three tab fragments
 * switched by bottom buttons, a back key needing two presses within two seconds to exit, and a
 * badge on the "mine" tab. Every tab change goes through showTabs. showTabs shows or adds the
 * chosen fragment, hides the others, records the current tab, and then calls showTab to mark the
 * matching bottom button as selected. onNewIntent only stores the intent. onResume applies the
 * stored intent's tab index, or selects the home tab on first resume, and then refreshes the badge
 * from the stored updated-series setting.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tv.renvalio.android.api.UniqueCountApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.Setting;
import tv.renvalio.android.misc.ShortcutUtils;
import tv.renvalio.android.ocher.view.BoardFragment;
import tv.renvalio.android.ocher.view.HomeActivityListTab;
import tv.renvalio.android.ocher.view.UserFragment;
import tv.renvalio.peterson.misc.DeviceUtils;
import tv.renvalio.peterson.network.NetworkMgr;

public class HomeActivity extends BaseActivity {

	private static final String GA_PREFIX = "home";

	/**
	 * Intent extra that onResume reads from an intent delivered through onNewIntent; its value is
	 * one of the TAB_ constants.
	 */
	public static final String HOME_TAB_INDEX = "home_tab_index";

	public static final int TAB_HOME = 0;
	public static final int TAB_MINE = 1;
	public static final int TAB_TOPIC = 2;
	/**
	 * Means no tab has been shown yet, so the first onResume selects the home tab.
	 */
	private static final int TAB_INVALID = -1;

	private static final int MSG_HIDE_SPLASH = 0;

	/**
	 * Static handler shared by all instances; the target activity travels in msg.obj, and messages
	 * whose obj is not a HomeActivity are ignored.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof HomeActivity) {
				final HomeActivity homeActivity = (HomeActivity) msg.obj;
				switch (msg.what) {

				case MSG_HIDE_SPLASH:
					// Moves the container from the splash child to its next child.
					ViewSwitcher conViewSwitcher = (ViewSwitcher) homeActivity
					        .findViewById(R.id.main_view_container);
					conViewSwitcher.showNext();
					break;
				}
			}
		}
	};

	/**
	 * Static flag set by the first back press and cleared by a timer two seconds later; a second
	 * press while it is set exits.
	 */
	private static Boolean isExit = false;
	/**
	 * Maps a tab index to the event label that showTabs sends.
	 */
	private static final SparseArray<String> TAB_GA_EVENT_MAPPING = new SparseArray<String>() {
		{
			put(TAB_HOME, "list");
			put(TAB_MINE, "mine");
			put(TAB_TOPIC, "topic");
		}
	};

	/**
	 * Maps a tab index to the bottom button view id that showTabs passes to showTab.
	 */
	private static final SparseArray<Integer> TAB_ID_MAPPING = new SparseArray<Integer>() {
		{
			put(TAB_HOME, R.id.TabList);
			put(TAB_MINE, R.id.TabMy);
			put(TAB_TOPIC, R.id.TabSearch);
		}
	};

	private SparseArray<Fragment> fragments;

	private TextView tabMyNotificationCountTextView;

	private Intent newIntent = null;
	private int currentTab = TAB_INVALID;

	private void exitBy2Click() {
		if (!isExit) {

			isExit = true;

			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

			// A fresh timer is created for each first press, and it runs a single reset task.
			final Timer tExit = new Timer();

			tExit.schedule(new TimerTask() {

				public void run() {

					isExit = false;
					// Ends the timer's thread once its only task has run.
					tExit.cancel();

				}

			}, 2000);

		} else {
			finish();
			// Ends the whole process after finishing, not just this activity.
			System.exit(0);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// 自动更新
		UmengUpdateAgent.update(this);

		// 检测友盟SDK在线参数更新
		MobclickAgent.updateOnlineConfig(this);

		if (Config.ADD_SHORTCUT_VERIFICATION_AT_FIRST_START) {
			if (!ShortcutUtils.hasRequiredShortcut(this)) {
				ShortcutUtils.addShortCut(this,
				        HomeActivity.class.getName(), R.drawable.ic_launcher);
			}
		}

		// When started with a seriesId extra, the series screen is opened on top, while the rest
		// of onCreate still builds the home screen underneath.
		if (getIntent().getStringExtra("seriesId") != null) {
			String seriesId = getIntent().getStringExtra("seriesId");
			Intent intent = new Intent(this, SeriesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("seriesId", seriesId);
			startActivity(intent);
		}

		// Fragments are created once per activity instance and keyed by tab index; showTabs adds
		// each one to the container only on its first selection.
		fragments = new SparseArray<Fragment>();
		fragments.put(TAB_HOME, new HomeActivityListTab());
		fragments.put(TAB_MINE, new UserFragment());
		fragments.put(TAB_TOPIC, new BoardFragment());

		findViewById(R.id.TabList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTabs(TAB_HOME);
			}
		});

		findViewById(R.id.TabMy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTabs(TAB_MINE);
			}
		});

		findViewById(R.id.TabSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTabs(TAB_TOPIC);
			}
		});

		// Hides the splash after three seconds by passing this activity along in the message.
		handler.sendMessageDelayed((handler.obtainMessage(MSG_HIDE_SPLASH,
		        this)), 3000);

		// When the device id cannot be read, a unique-count event is sent with whatever
		// getDeviceId returns.
		if (!DeviceUtils.couldGetDeviceId(getApplicationContext())) {
			UniqueCountApi uniqueCountApi = new UniqueCountApi();

			uniqueCountApi.add("DeviceIdNotAchievable",
			        DeviceUtils.getDeviceId(getApplicationContext()));

			NetworkMgr.getInstance().startSync(
			        uniqueCountApi);
		}

		tabMyNotificationCountTextView = (TextView) findViewById(R.id.TabMyNotificationCount);
	}

	/**
	 * The menu key opens settings and then falls through to the default handling; the back key is
	 * fully consumed by the double-press exit.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, SettingsActivity.class);
			startActivity(intent);
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			exitBy2Click(); // 调用双击退出函数
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		newIntent = intent;
	}

	public void onResume() {
		super.onResume();

		// A pending intent from onNewIntent takes precedence and defaults to the home tab when it
		// lacks the extra; it is cleared so later resumes do not apply it again.
		if (newIntent != null) {
			showTabs(newIntent.getIntExtra(HOME_TAB_INDEX, TAB_HOME));
			newIntent = null;
		} else if (currentTab == TAB_INVALID) {
			showTabs(TAB_HOME);
		}

		Setting updatedSeriesListSetting = DataMgr.getInstance().getSetting(
		        Setting.NAME_NOTIFICATION_UPDATED_SERIES_LIST);

		// The badge is updated only when the setting holds a Set; otherwise it keeps its previous
		// state. Counts above 99 show as "99+", so 120 ids show "99+", 5 show "5", and zero hides
		// the badge.
		if (updatedSeriesListSetting != null
		        && updatedSeriesListSetting.getValue() instanceof Set<?>) {
			@SuppressWarnings("unchecked")
			Set<String> updatedSeriesIds =
			        (Set<String>) updatedSeriesListSetting.getValue();

			int notificationCount = updatedSeriesIds.size();

			if (notificationCount > 0) {
				tabMyNotificationCountTextView
				        .setText(notificationCount > 99 ? "99+"
				                : notificationCount + "");
				tabMyNotificationCountTextView.setVisibility(View.VISIBLE);
			} else {
				tabMyNotificationCountTextView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Marks the bottom button whose view id equals id, together with its direct children, as
	 * selected, and every other button as unselected, so that selector drawables follow the
	 * current tab. Each child of the container is cast to ViewGroup.
	 */
	private void showTab(int id) {
		LinearLayout bottomButtonContainer = (LinearLayout) findViewById(R.id.bottomButtonContainer);

		for (int buttonCounter = 0; buttonCounter < bottomButtonContainer
		        .getChildCount(); ++buttonCounter) {
			ViewGroup bottomButton = (ViewGroup) bottomButtonContainer
			        .getChildAt(buttonCounter);

			boolean isSelected = bottomButton.getId() == id;

			bottomButton.setSelected(isSelected);

			for (int elementCounter = 0; elementCounter < bottomButton
			        .getChildCount(); ++elementCounter) {
				bottomButton.getChildAt(elementCounter).setSelected(
				        isSelected);
			}
		}

		// Opening the mine tab hides the badge; a later onResume may show it again from the
		// setting.
		if (id == R.id.TabMy) {
			tabMyNotificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	public void showTabs(int tabIndex) {
		// Reselecting the current tab does nothing, so no transaction is committed and no event is
		// sent.
		if (tabIndex == currentTab) {
			return;
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
		        .beginTransaction();

		// Shows the chosen fragment if it is already attached and otherwise adds it to the
		// container, then hides every other attached fragment and updates the user-visible hints
		// to match.
		for (int index = 0; index < fragments.size(); ++index) {
			if (fragments.keyAt(index) == tabIndex) {
				if (fragments.get(index).isAdded()) {
					fragmentTransaction.show(fragments.get(index));
				} else {
					fragmentTransaction.add(R.id.Main, fragments.get(index));
				}

				fragments.get(index).setUserVisibleHint(true);
			} else {
				if (fragments.get(index).isAdded()) {
					fragmentTransaction.hide(fragments.get(index));
					fragments.get(index).setUserVisibleHint(false);
				}
			}
		}

		fragmentTransaction.commit();

		// Recorded after the commit so the early return above can skip repeated selections.
		currentTab = tabIndex;

		showTab(TAB_ID_MAPPING.get(tabIndex));
		trackEvent(GA_PREFIX, TAB_GA_EVENT_MAPPING.get(tabIndex));
	}
}
