/*
 * Shows a scrolling list of tags found by a tag search, built from the intent extras "keyword",
 * "ancestorTagIds", "title" and "type". onCreate reads these extras into fields and then calls
 * initCmp. initCmp builds the TagSearchApi, links it to a TagAdapter through an HHApiListLoader,
 * registers the loader with the shared NetworkMgr and starts the first load. The loader reports
 * its progress to OnListLoaderLoadListener, which writes status text into the button in the list
 * footer. onDestroy removes the loader that initCmp registered.
 */
package tv.renvalio.android.peach.moviekb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tv.renvalio.android.api.TagSearchApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.ocher.widget.TagAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

public class SearchTagActivity extends BaseActivity {
	private static final String GA_PREFIX = "SearchTagActivity";

	private LayoutInflater inflater;
	private TagAdapter adapter;
	private HHApiListLoader<Tag> loader;
	private Button btnBottom;

	private ListView listView;
	private String keyword;
	private String ancestorTagIds;
	private String title;
	private TagSearchApi searchApi;
	private int[] types;

	private void initCmp() {
		// The title falls back to the keyword, so the page view, the back event and the header all
		// use it. If both are empty, title stays null and the tracking names contain the text
		// "null".
		if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(keyword))
			title = keyword;
		trackPageView(GA_PREFIX + "/tagList_" + title);
		findViewById(R.id.BtnBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						trackEvent(GA_PREFIX, "tagList_" + title + "_back");
						finish();
					}

				});
		// With no title, the header keeps the text from its layout.
		if (!TextUtils.isEmpty(title))
			((TextView) findViewById(R.id.Title)).setText(title);

		listView = (ListView) findViewById(R.id.List);

		View bottom = inflater.inflate(R.layout.list_btn, null);
		btnBottom = (Button) bottom.findViewById(R.id.Btn);

		// The optional filters are set only when their extras are present, so an absent extra
		// leaves that search parameter untouched.
		searchApi = new TagSearchApi(keyword);
		if (!TextUtils.isEmpty(ancestorTagIds))
			searchApi.setAncestorTagIds(ancestorTagIds);
		if (types != null)
			searchApi.setT(types);

		// This inflated footer is the one given to the list, and its button is the one the load
		// listener updates.
		View bottomView = inflater.inflate(R.layout.list_btn, null);
		Button bottomBtn = (Button) bottomView.findViewById(R.id.Btn);

		listView.setDivider(null);
		// The footer is added before setAdapter is called. On older Android versions, ListView
		// accepts footer views only before an adapter is set.
		listView.addFooterView(bottomView);
		adapter = new TagAdapter(this, GA_PREFIX + "_tagList_" + title);
		if (!TextUtils.isEmpty(keyword))
			adapter.setSeriesCategories(new String[] { keyword });

		loader = new HHApiListLoader<Tag>(adapter, listView, searchApi);
		loader.setOnLoadListener(new OnListLoaderLoadListener("标签搜索结果",
				bottomBtn));
		// The loader is registered before init and load, so it is already listening when the first
		// API call finishes.
		NetworkMgr.getInstance().addOnApiCallFinishedListener(loader);
		listView.setAdapter(adapter);
		loader.init();
		loader.load();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		inflater = getLayoutInflater();

		keyword = getIntent().getStringExtra("keyword");
		ancestorTagIds = getIntent().getStringExtra("ancestorTagIds");
		title = getIntent().getStringExtra("title");
		types = getIntent().getIntArrayExtra("type");
		initCmp();
		
		
	}
	@Override
	protected void onDestroy() {
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(loader);
		super.onDestroy();
	}	
	/**
	 * Maps loader events to the footer button, which is disabled in every state shown. The text
	 * reports loading, the cause of a failure, or the end of the data. onLoadingSucceeded leaves
	 * the current text as it is.
	 */
	class OnListLoaderLoadListener implements HHApiListLoader.OnLoadListener {
		private final Button bottomBtn;
		private final String displayText;

		public OnListLoaderLoadListener(String displayText, Button bottomBtn) {
			this.displayText = displayText;
			this.bottomBtn = bottomBtn;
		}

		@Override
		public void onStartLoading() {
			bottomBtn.setEnabled(false);
			bottomBtn.setText("正在载入中，请稍候...");
		}

		@Override
		public void onLoadingSucceeded() {
		}

		@Override
		public void onLoadingFailed() {
			bottomBtn.setEnabled(false);
			// Connectivity is checked at the moment of failure. This picks between a server
			// message and a no-network message.
			if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
				bottomBtn.setText("服务器开小差了，稍等一会吧...");
			else
				bottomBtn.setText("您的网络好像不给力哦～");
		}

		@Override
		public void onLoadingFinished() {
			bottomBtn.setEnabled(false);
			bottomBtn.setText("没有更多了...");
		}
	}	
}
