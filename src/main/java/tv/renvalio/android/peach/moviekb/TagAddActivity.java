/*
 * Lets the user find or type a brief-comment tag and vote it onto a series. With an empty search
 * box the list shows the series' own tags. With a keyword, after a 500 ms pause, it shows the
 * matching tags plus the typed name. load swaps the adapter and loader, and only the current
 * loader listens to the network manager. A stored vote clears the search and returns to the
 * series' tags.
 */
package tv.renvalio.android.peach.moviekb;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tv.renvalio.android.api.SeriesSeriesTagIndexApi;
import tv.renvalio.android.api.SeriesTagNameVoteApi;
import tv.renvalio.android.api.TagSearchApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.SeriesTag;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.ocher.widget.PopupAddTagToSeriesAdapter;
import tv.renvalio.android.ocher.widget.SeriesAddTagAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

/**
 * Adds brief-comment tags to the series of the "series" extra: lists the series' tags, and while
 * the search box holds a name, the matching tags plus the typed name. Adding votes for the name.
 */
public class TagAddActivity extends BaseActivity implements NetworkMgr.OnApiCallFinishedListener,
		PopupAddTagToSeriesAdapter.OnTagAddedListener {
	private static final String GA_PREFIX = "series/addTag";

	/**
	 * This Handler is created with the activity, so the runnable is posted to and runs on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * The text is read when the runnable runs, not when it was posted, so only the final keyword
	 * is searched.
	 */
	private final Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			String keyword = txtSearch.getText().toString().trim();
			if (TextUtils.isEmpty(keyword))
				loadSeriesTags();
			else
				loadTags(keyword);
		}
	};

	private Series series;
	private ListView listView;
	private EditText txtSearch;
	private TextView listIndicator;
	/**
	 * The loader that currently feeds listView. It is swapped by load and unregistered before each
	 * swap and in onDestroy.
	 */
	private HHApiListLoader<?> loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_add);
		series = (Series) getIntent().getSerializableExtra("series");
		trackPageView(GA_PREFIX);

		((TextView) findViewById(R.id.Title)).setText(series.getName());
		findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.List);
		View bottom = getLayoutInflater().inflate(R.layout.popup_list_indicator, null);
		listIndicator = (TextView) bottom.findViewById(R.id.Msg);
		listView.setDivider(null);
		listView.addFooterView(bottom);

		txtSearch = (EditText) findViewById(R.id.TxtSearch);
		// 输入框内容停止改变500毫秒之后搜索一次标签
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Each change cancels the pending search. For example, typing "a" and then "ab"
				// 200 ms apart gives one search for "ab", 500 ms after the second change.
				handler.removeCallbacks(searchRunnable);
				handler.postDelayed(searchRunnable, 500);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		NetworkMgr.getInstance().addOnApiCallFinishedListener(this);
		// The series' tags are shown first, before any search.
		loadSeriesTags();
	}

	private void loadSeriesTags() {
		SeriesAddTagAdapter adapter = new SeriesAddTagAdapter(this, GA_PREFIX, series);
		adapter.setOnTagAddedListener(this);
		load(adapter, new HHApiListLoader<SeriesTag>(adapter, listView,
				new SeriesSeriesTagIndexApi(series.getId(), 0, 20)), null);
	}

	private void loadTags(String keyword) {
		PopupAddTagToSeriesAdapter adapter = new PopupAddTagToSeriesAdapter(this, GA_PREFIX, series);
		adapter.setOnTagAddedListener(this);
		TagSearchApi api = new TagSearchApi(keyword);
		// Search results are limited to brief-comment tags, the same type given to the typed tag
		// below.
		api.setT(new int[] { TagSearchApi.TYPE_SERIES_BRIEF_COMMENT });
		// The typed name comes after the found tags, unless one of them has that name.
		Tag typed = new Tag();
		typed.setName(keyword);
		typed.setT(TagSearchApi.TYPE_SERIES_BRIEF_COMMENT);
		load(adapter, new HHApiListLoader<Tag>(adapter, listView, api), typed);
	}

	/** Shows the adapter and starts its loader; the previous loader stops getting answers. */
	private void load(final ListAdapter adapter, HHApiListLoader<?> newLoader, final Tag typed) {
		// Removing the old loader keeps a slow reply to an earlier search from filling the new
		// adapter.
		if (loader != null)
			NetworkMgr.getInstance().removeOnApiCallFinishedListener(loader);
		loader = newLoader;
		listView.setAdapter(adapter);
		loader.setOnLoadListener(new HHApiListLoader.OnLoadListener() {
			@Override
			public void onStartLoading() {
				listIndicator.setText("正在载入中，请稍候...");
			}

			@Override
			public void onLoadingSucceeded() {
				listIndicator.setText("");
			}

			@Override
			public void onLoadingFailed() {
				if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
					listIndicator.setText("服务器开小差了，稍等一会吧...");
				else
					listIndicator.setText("您的网络好像不给力哦～");
			}

			@Override
			public void onLoadingFinished() {
				// typed is non-null only when loadTags passed a PopupAddTagToSeriesAdapter, so the
				// cast holds. The typed name is added once the loader reports it has finished.
				if (typed != null)
					((PopupAddTagToSeriesAdapter) adapter).addItem(typed);
			}
		});
		NetworkMgr.getInstance().addOnApiCallFinishedListener(loader);
		loader.init();
	}

	@Override
	public void onTagAdded(Series series, Tag tag) {
		Toast.makeText(this, "已添加标签：" + tag.getDisplayedName(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
		// Once a vote is stored, the series' tags are shown again with it.
		if (response.getApi() instanceof SeriesTagNameVoteApi && response.isSucceeded()) {
			// Clearing the text fires afterTextChanged, which posts a search. The removeCallbacks
			// call after it cancels that post, and loadSeriesTags runs right away instead of a
			// second time 500 ms later.
			txtSearch.getText().clear();
			handler.removeCallbacks(searchRunnable);
			loadSeriesTags();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a search that is still pending from running after the activity is gone.
		handler.removeCallbacks(searchRunnable);
		if (loader != null)
			NetworkMgr.getInstance().removeOnApiCallFinishedListener(loader);
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
		super.onDestroy();
	}
}
