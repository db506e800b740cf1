/*
 * Lists promotion entries read from the "home_bottom_ads" config through ConfigShowListApi, which
 * an HHApiListLoader feeds into a HomeBottomAdAdapter. A footer button reports loading and
 * failure. The loader is set to load once, registered with NetworkMgr before init, and
 * unregistered in onDestroy.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import tv.renvalio.android.api.ConfigShowListApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.HomeBottomAdItem;
import tv.renvalio.android.ocher.widget.HomeBottomAdAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

public class HomeBottomAdActivity extends BaseActivity {
	private static final String GA_PREFIX = "app_promotion";

	private Button btnBottom;
	private LayoutInflater inflater;
	private ListView listView;
	private HomeBottomAdAdapter adapter;
	private ConfigShowListApi<HomeBottomAdItem> listApi;
	private HHApiListLoader<HomeBottomAdItem> listLoader;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_bottom_ad_list);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.List);

		listView.setDivider(null);
		View bottom = inflater.inflate(R.layout.list_btn, null);

		bottom.findViewById(R.id.CopyRightText).setVisibility(View.GONE);

		btnBottom = (Button) bottom.findViewById(R.id.Btn);
		// Footer added before setAdapter, as older Android versions require.
		listView.addFooterView(bottom);

		adapter = new HomeBottomAdAdapter(this, HomeBottomAdActivity.GA_PREFIX);

		listView.setAdapter(adapter);

		// The API is given the item array type and the config key to read.
		listApi = new ConfigShowListApi<HomeBottomAdItem>(HomeBottomAdItem[].class,
		        "home_bottom_ads");

		listLoader = new HHApiListLoader<HomeBottomAdItem>(adapter,
		        listView, listApi);

		listLoader.setOnLoadListener(new HHApiListLoader.OnLoadListener() {
			public void onLoadingSucceeded() {
			}

			// When loading finishes, the status button is hidden.
			public void onLoadingFinished() {
				btnBottom.setEnabled(true);
				btnBottom.setVisibility(View.GONE);
			}

			// Failure keeps the footer visible but disabled and chooses its text by whether a
			// network connection is available.
			public void onLoadingFailed() {
				btnBottom.setEnabled(false);
				btnBottom.setVisibility(View.VISIBLE);

				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					btnBottom.setText("服务器开小差了，稍等一会吧...");
				} else {
					btnBottom.setText("您的网络好像不给力哦～");
				}
			}

			public void onStartLoading() {
				btnBottom.setEnabled(false);
				btnBottom.setVisibility(View.VISIBLE);

				btnBottom.setText("正在载入中，请稍候...");
			}
		});

		listLoader.setLoadOnce(true);
		// Registered before init so the loader hears the results of its API calls; it is removed
		// again in onDestroy.
		NetworkMgr.getInstance().addOnApiCallFinishedListener(
		        listLoader);
		listLoader.init();

		trackPageView(HomeBottomAdActivity.GA_PREFIX);
	}

	public void onDestroy() {
		super.onDestroy();

		NetworkMgr.getInstance().removeOnApiCallFinishedListener(
		        listLoader);
	}
}
