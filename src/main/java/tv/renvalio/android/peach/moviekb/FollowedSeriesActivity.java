/*
 * Shows the series-follow activities of a user: either the viewer or the user named by the
 * "userId" extra. A footer button under the list reports loading progress or failure. onCreate
 * decides whether the page is the viewer's own, picks the activity API that feeds an
 * HHApiListLoader, and wires the loader's callbacks to the footer button. The loader is registered
 * with NetworkMgr before it is initialised and loaded, and is unregistered in onDestroy. Editing
 * the list is offered only on the viewer's own page.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tv.renvalio.android.api.DeviceActivityApi;
import tv.renvalio.android.api.UserActivityApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.data.Activity;
import tv.renvalio.android.ocher.widget.ActivitySeriesFollowAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

public class FollowedSeriesActivity extends PlayRecordActivity {
	private static final String GA_PREFIX = "followed_series";

	/**
	 * Flipped by the edit icon, whose click listener is attached only when selfPage is true, so it
	 * never changes on another user's page.
	 */
	private boolean isEdit = false;
	/**
	 * True when no userId extra was passed or it equals the logged-in user's id; it picks the
	 * title text and whether the edit icon is shown.
	 */
	private boolean selfPage = false;
	private ImageView editImage;
	private Button btnBottom;
	private ListView listView;
	private String userId;
	private ActivitySeriesFollowAdapter activitySeriesFollowAdapter;
	private HHApiListLoader<Activity> listLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);

		// Footer holding the status button; it is inflated without a parent and later added as a
		// list footer, so it scrolls in after the last item.
		View bottom = inflater.inflate(R.layout.list_btn, null);
		setContentView(R.layout.play_record);

		userId = getIntent().getStringExtra("userId");
		// A missing or empty extra counts as the viewer's own page even when nobody is logged in;
		// a userId of "42" with logged-in user "42" also gives true.
		if (TextUtils.isEmpty(userId)
		        || (AccountManager.getInstance().isLogin() && userId
		                .equals(AccountManager.getInstance().getUserId()))) {
			selfPage = true;
		}

		((TextView) findViewById(R.id.Title)).setText(selfPage ? "我追的剧"
		        : "TA 追的剧");

		activitySeriesFollowAdapter = new ActivitySeriesFollowAdapter(this,
		        GA_PREFIX);

		listView = (ListView) findViewById(R.id.List);

		btnBottom = (Button) bottom.findViewById(R.id.Btn);
		View copyRightTextView = bottom.findViewById(R.id.CopyRightText);
		copyRightTextView.setVisibility(View.GONE);
		editImage = (ImageView) findViewById(R.id.play_record_edit);

		listView.setDivider(null);

		// Added before setAdapter, which older Android versions require for footer views.
		listView.addFooterView(bottom);
		listView.setAdapter(activitySeriesFollowAdapter);

		AbsListApi<Activity> listApi;

		// An explicit userId wins; otherwise the logged-in user's id is used if it is non-empty;
		// otherwise device-scoped follows are requested under the fixed id "-". A logged-in user
		// with an empty id therefore falls through to the device list.
		if (!TextUtils.isEmpty(userId)) {
			listApi = new UserActivityApi(userId, new int[] {
				Activity.TYPE_USER_SERIES_FOLLOW
			});
		} else if (AccountManager.getInstance().isLogin()
		        && !"".equals(AccountManager.getInstance().getUserId())) {
			listApi = new UserActivityApi(AccountManager.getInstance()
			        .getUserId(), new int[] {
				Activity.TYPE_USER_SERIES_FOLLOW
			});
		} else {
			listApi = new DeviceActivityApi("-", new int[] {
				Activity.TYPE_DEVICE_SERIES_FOLLOW
			});
		}

		listLoader = new HHApiListLoader<Activity>(activitySeriesFollowAdapter,
		        listView, listApi);

		listLoader.setOnLoadListener(new HHApiListLoader.OnLoadListener() {
			@Override
			public void onLoadingSucceeded() {
				// do nothing
			}

			@Override
			public void onLoadingFinished() {
				// Once loading finishes, the status button is hidden and disabled.
				btnBottom.setEnabled(false);
				btnBottom.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed() {
				// On failure the footer stays visible but disabled, and its text uses the current
				// connectivity check to tell a network outage from a server problem.
				btnBottom.setEnabled(false);
				btnBottom.setVisibility(View.VISIBLE);

				if (NetworkUtils
				        .isNetworkAvailable(getApplicationContext())) {
					btnBottom.setText("服务器开小差了，稍等一会吧...");
				} else {
					btnBottom.setText("您的网络好像不给力哦～");
				}
			}

			@Override
			public void onStartLoading() {
				btnBottom.setEnabled(false);
				btnBottom.setVisibility(View.VISIBLE);
				btnBottom.setText("正在载入中，请稍候...");
			}
		});

		if (selfPage) {
			editImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isEdit = !isEdit;
					if (isEdit) {
						editImage.setImageResource(R.drawable.complete_btn);
						activitySeriesFollowAdapter.setEdit(true);
						trackEvent("mine/" + GA_PREFIX, "edit");
					} else {
						editImage.setImageResource(R.drawable.edit_btn);
						activitySeriesFollowAdapter.setEdit(false);
					}
				}
			});
		} else {
			editImage.setVisibility(View.GONE);

		}

		findViewById(R.id.BtnBack).setOnClickListener(
		        new View.OnClickListener() {
			        public void onClick(View view) {
				        finish();
			        }
		        });

		// Registered before init and load so the loader hears the completion of the request it
		// starts; the matching removal is in onDestroy.
		NetworkMgr.getInstance().addOnApiCallFinishedListener(
		        listLoader);
		listLoader.init();
		listLoader.load();

		trackPageView("mine/" + GA_PREFIX);
	}

	public void onDestroy() {
		super.onDestroy();

		NetworkMgr.getInstance().removeOnApiCallFinishedListener(
		        listLoader);
	}
}
