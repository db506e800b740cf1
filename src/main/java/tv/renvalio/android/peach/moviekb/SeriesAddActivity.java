/*
 * Searches for series to add to the Tag passed in the "tag" intent extra. Typing in the search box
 * calls loadSeries at once on Enter, or after a pause through a delayed handler message. Each
 * loadSeries call replaces the adapter and the loader with new ones built on a SeriesSearchApi for
 * the current keyword. NetworkMgr holds only the latest loader: the previous one is unregistered
 * before the new one is added, and onDestroy removes the last one. Load status appears in a footer
 * TextView below the list, and init sets the result code once so the caller receives it when this
 * screen finishes.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import tv.renvalio.android.api.SeriesSearchApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.ocher.widget.PopupAddSeriesToTagAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

public class SeriesAddActivity extends BaseActivity {
	final private String GA_PREFIX = "tag/add";
	/**
	 * Result code that init sets for the calling activity.
	 */
	public static final int RESULT_CODE = 3;

	/**
	 * A no-argument Handler runs its messages on the looper of the thread that created it, here
	 * the activity's main thread. msg.obj carries the activity, and the search text is read when
	 * the message fires, not when it was queued, so the search uses whatever the box holds after
	 * the pause.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof SeriesAddActivity) {
				Log.i(GA_PREFIX, "hanlder get msg");
				SeriesAddActivity popup = (SeriesAddActivity) msg.obj;
				switch (msg.what) {
				case MSG_SEARCH_TAGS:
					keyword = ((EditText) popup.findViewById(R.id.TxtSearch))
							.getText().toString();
					Log.i(GA_PREFIX, "handle load series, keyword=" + keyword);
					loadSeries(keyword);
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * The "what" code of the delayed search message. The text watcher and onDestroy both remove
	 * pending messages by this code.
	 */
	private final int MSG_SEARCH_TAGS = 0;

	ListView seriesList;
	private HHApiListLoader<Series> seriesLoader;
	private PopupAddSeriesToTagAdapter seriesAdapter;
	private Tag tag;
	private String keyword;
	private TextView listIndicator;

	private void init() {
		// Set before any user action, so this code is returned whether or not a series was added.
		setResult(RESULT_CODE);
		seriesList = (ListView) findViewById(R.id.seriesList);
		View bottom = getLayoutInflater().inflate(
				R.layout.popup_list_indicator, null);
		listIndicator = (TextView) bottom.findViewById(R.id.Msg);
		seriesList.setDivider(null);
		// The footer TextView shows load status for every search, because it stays attached while
		// the adapters are replaced.
		seriesList.addFooterView(bottom);
		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden before finishing so it does not stay on screen
						// over the previous activity.
						inputManager.hideSoftInputFromWindow(
								SeriesAddActivity.this.getCurrentFocus()
										.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						SeriesAddActivity.this.finish();
					}
				});

		((EditText) findViewById(R.id.TxtSearch))
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only an Enter key-down searches at once, and returning true
						// consumes it. Other editor actions return false and keep their default
						// handling.
						if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							// 如果焦点前有输入法，那么这里隐藏它
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							keyword = v.getText().toString();
							loadSeries(keyword);
							return true;
						}
						return false;
					}
				});
		((EditText) findViewById(R.id.TxtSearch))
				.addTextChangedListener(new TextWatcher() {
					// 输入框内容停止改变500毫秒之后搜索一次剧集
					// 每次text改变时发出handler msg
					@Override
					public void afterTextChanged(Editable s) {
						Log.i("tag/add", "handler send msg~");
						// Each edit cancels the pending search and
						// restarts the 500 ms timer. Three characters typed 200 ms apart give one
						// search, 500 ms after the last one.
						handler.removeMessages(MSG_SEARCH_TAGS);
						handler.sendMessageDelayed(
								handler.obtainMessage(MSG_SEARCH_TAGS,
										SeriesAddActivity.this), 500);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

				});
		// The keyboard is forced visible only when the search box actually gains focus.
		if (((EditText) findViewById(R.id.TxtSearch)).requestFocus())
			SeriesAddActivity.this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Each search builds a fresh adapter, so results from an earlier keyword are never mixed into
	 * the new list. The old loader is unregistered first, so only the newest loader is registered
	 * with NetworkMgr.
	 */
	private void loadSeries(String keyword) {
		if (seriesLoader != null) {
			NetworkMgr.getInstance().removeOnApiCallFinishedListener(
					seriesLoader);
		}
		SeriesSearchApi api = new SeriesSearchApi(keyword);
		// Every adapter gets the same tag, which is the target the chosen series are added to.
		seriesAdapter = new PopupAddSeriesToTagAdapter(this, GA_PREFIX, tag);
		seriesList.setAdapter(seriesAdapter);
		seriesLoader = new HHApiListLoader<Series>(seriesAdapter, seriesList,
				api);
		seriesLoader
				.setOnLoadListener(new HHApiListLoader.OnLoadListener() {
					@Override
					public void onStartLoading() {
						listIndicator.setText("正在载入中，请稍候...");
					}

					@Override
					public void onLoadingSucceeded() {
						// Success clears the indicator; onLoadingFinished later replaces this with
						// the end-of-data text.
						listIndicator.setText("");
					}

					@Override
					public void onLoadingFailed() {
						if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
							listIndicator.setText("服务器开小差了，稍等一会吧...");
						} else {
							listIndicator.setText("您的网络好像不给力哦～");
						}
					}

					@Override
					public void onLoadingFinished() {
						listIndicator.setText("没有更多了...");
					}
				});
		// The loader is registered before init and load, so it is already listening when the first
		// response arrives.
		NetworkMgr.getInstance().addOnApiCallFinishedListener(seriesLoader);
		seriesLoader.init();
		seriesLoader.load();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series_add_layout);
		// getSerializableExtra returns null when the extra is absent, and that null is passed on
		// to each adapter unchanged.
		tag = (Tag) getIntent().getSerializableExtra("tag");
		init();
	}

	@Override
	protected void onDestroy() {
		// A search still waiting for its 500 ms would start after the screen is gone.
		handler.removeMessages(MSG_SEARCH_TAGS);
		if (seriesLoader != null) {
			NetworkMgr.getInstance().removeOnApiCallFinishedListener(
					seriesLoader);
		}
		super.onDestroy();
	}

}
