/*
 * Resolves a playable stream URL for a web video and hands it to VideoPlayerActivity, falling back
 * to showing the page in a WebView. The VideoParseJavascript comes from the intent or from
 * VideoParseJavascriptApi. startParseVideo then uses its ready video URL, a hidden direct-parse
 * WebView, and a parse script injected into the visible page after each load. A ready URL or a
 * JavaScriptHandler.setResult call posts a delayed message to the static handler, which calls
 * startVideoPlayerActivity. The videoPlayerStarted flag lets only the first of these launch the
 * player.
 */
package tv.renvalio.android.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.renvalio.android.api.VideoParseJavascriptApi;
import tv.renvalio.android.data.Quality;
import tv.renvalio.android.data.VideoParseJavascript;
import tv.renvalio.android.data.VideoPlayUrl;
import tv.renvalio.android.data.deserializer.DeserializerUtils;
import tv.renvalio.android.misc.CounterUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

public class WebVideoActivity extends BaseActivity implements
		NetworkMgr.OnApiCallFinishedListener {

	private static final String GA_PREFIX = "webVideo";
	/**
	 * Extra header sent with the initial page load and with every link the WebView follows.
	 */
	final Map<String, String> header = new HashMap<String, String>() {
		{
			put("X-REQUESTED-WITH", "com.android.browser");
		}
	};

	private static final int START_VIDEO_PLAYER_ACTIVITY = 0;

	private WebView webView;
	private String parseScript;
	private Date startLoadingVideoTime;
	private String videoId;
	private String videoPageUrl;
	private String originalVideoPageUrl;
	private VideoPlayUrl videoPlayUrl;
	private String seriesId;
	private String seriesName;
	private List<Quality> qualities;
	private Integer defaultQuality;
	private String source;
	private int pageType;
	/**
	 * Stays -1 when the intent has no section extra, and is passed to the player as is.
	 */
	private int selectedNum = -1;
	/**
	 * Delay before the player launches. It is 500 ms by default and is set to 0 once a parse
	 * script has been injected, so results from the page start the player at once.
	 */
	private long videoPlayerStartDelayedTime = 500;
	private boolean videoPlayerStarted = false;
	private VideoParseJavascriptApi videoParseJavascriptApi;

	/**
	 * Messages carry the activity in obj and are dropped once it is finishing, so a delayed launch
	 * that was posted before the user left does nothing.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof WebVideoActivity) {
				WebVideoActivity activity = (WebVideoActivity) msg.obj;
				if (!activity.isFinishing()) {
					switch (msg.what) {
					case START_VIDEO_PLAYER_ACTIVITY:
						activity.startVideoPlayerActivity();
						break;
					}
				}
			}
		}
	};
	private VideoParseJavascript script;

	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
		// Only this activity's own request counts, and the result is ignored if its videoId
		// differs from the one being shown; other responses that reach the shared listener are
		// skipped.
		if (response.getApi() == videoParseJavascriptApi
				&& response.isSucceeded() && response.getData() != null) {
			script = (VideoParseJavascript) response.getData();
			if (script.getVideoId().equals(videoId))
				startParseVideo();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_video);
		// Extras other than source are read as Serializable and cast; when present, type and
		// section must be Integer or the cast throws.
		seriesId = (String) getIntent().getSerializableExtra("seriesId");
		if (getIntent().getSerializableExtra("type") != null)
			pageType = ((Integer) getIntent().getSerializableExtra("type")).intValue();
		if (getIntent().getStringExtra("source") != null)
			source = getIntent().getStringExtra("source");
		seriesName = (String) getIntent().getSerializableExtra("seriesName");
		videoId = (String) getIntent().getSerializableExtra("videoId");
		videoPageUrl = (String) getIntent().getSerializableExtra("videoPageUrl");
		if (getIntent().getSerializableExtra("section") != null)
			selectedNum = ((Integer) getIntent().getSerializableExtra("section")).intValue();
		if (getIntent().getSerializableExtra("videoParseScript") != null)
			script = (VideoParseJavascript) getIntent().getSerializableExtra("videoParseScript");
		// Kept separately because startParseVideo may replace videoPageUrl with the script's page
		// URL, while the URL label and the player still get the URL passed in.
		originalVideoPageUrl = videoPageUrl;

		webView = (WebView) findViewById(R.id.Web);
		startLoadingVideoTime = new Date();

		// Without a page URL nothing can be loaded or parsed, so the activity finishes before the
		// URL label or back button are set up.
		if (TextUtils.isEmpty(videoPageUrl)) {
			Toast.makeText(this, "无法加载视频地址...", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		((TextView) findViewById(R.id.Url)).setText(originalVideoPageUrl);
	
		findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
				
		// Three routes: with no video id the page is just browsed; a script passed in starts
		// parsing at once; otherwise the script is fetched and onApiCallFinished continues.
		if (TextUtils.isEmpty(videoId)) {
			showWebView();
		} else if (script != null) {
			startParseVideo();
		} else {
			String[] videoIds = new String[] { videoId };
			videoParseJavascriptApi = new VideoParseJavascriptApi(videoIds);
			NetworkMgr.getInstance().addOnApiCallFinishedListener(this);
			NetworkMgr.getInstance().startSync(videoParseJavascriptApi);
		}

		CounterUtils.countEvent(GA_PREFIX, new StringBuilder(
				(TextUtils.isEmpty(source) ? "N/A" : source)).append(
				"_pageView").toString());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((ViewGroup) webView.getParent()).removeAllViews();
		webView.destroy();
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showDirectParseWebView() {
		// Runs only when the script supplies both a direct-parse page and its base URL. The page
		// loads into a WebView that is never added to the layout, and any result comes back
		// through the AndroidUtils bridge.
		if (!TextUtils.isEmpty(script.getDirectParseScript())
				&& !TextUtils.isEmpty(script.getDirectParseUrl())) {
			WebView decodingWebView = new WebView(getApplicationContext());
			decodingWebView.addJavascriptInterface(new JavaScriptHandler(),
					"AndroidUtils");
			decodingWebView.getSettings().setJavaScriptEnabled(true);
			decodingWebView.loadDataWithBaseURL(script.getDirectParseUrl(),
					script.getDirectParseScript(), "text/html", "utf-8",
					script.getDirectParseScript());
			CounterUtils.countEvent(GA_PREFIX, new StringBuilder(
					(TextUtils.isEmpty(source) ? "N/A" : source)).append(
					"_directParse").toString());
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void showWebView() {
		webView.loadUrl(videoPageUrl, header);
		webView.getSettings().setJavaScriptEnabled(true);
		// Uses the plugin state setting from SDK 8 on, and the older boolean switch below that.
		if (Build.VERSION.SDK_INT >= 8)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		else
			webView.getSettings().setPluginsEnabled(true);
		String dir = getApplication().getDir("database", Context.MODE_PRIVATE)
				.getPath();
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(dir);
		webView.getSettings().setDomStorageEnabled(true);
		// This fixed mobile user agent string replaces the WebView's own for every page.
		webView.getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
		webView.addJavascriptInterface(new JavaScriptHandler(), "AndroidUtils");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages of the video page's own site are followed: the others would reach the
				// AndroidUtils bridge.
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(videoPageUrl).getHost()))
					view.loadUrl(url, header);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Injects the parse script after every finished page until a play URL is known; a
				// ready URL from the script has already made videoPlayUrl non-null, so nothing is
				// injected then.
				if (!TextUtils.isEmpty(parseScript) && videoPlayUrl == null) {
					videoPlayerStartDelayedTime = 0;
					view.loadUrl("javascript:" + parseScript);
					CounterUtils.countEvent(GA_PREFIX, new StringBuilder(
							(TextUtils.isEmpty(source) ? "N/A" : source))
							.append("_injectParseScript").toString());
				}
			}
		});
		if (!TextUtils.isEmpty(parseScript)) {
			CounterUtils.countEvent(GA_PREFIX, new StringBuilder(
					(TextUtils.isEmpty(source) ? "N/A" : source)).append(
					"_getParseScript").toString());
		}
	}

	private void startParseVideo() {
		// Qualities and the default quality are stored for the player launch even when the script
		// has no ready URL.
		qualities = script.getQualities();
		defaultQuality = script.getDefaultQuality();
		// A ready video URL skips parsing: the launch is posted with the current delay, still 500
		// ms because nothing has been injected yet, while the pages below still load.
		if (script.getVideoUrl() != null && !script.getVideoUrl().equals("")) {
			videoPlayUrl = new VideoPlayUrl();
			videoPlayUrl.setUrl(script.getVideoUrl());
			handler.sendMessageDelayed(
					handler.obtainMessage(START_VIDEO_PLAYER_ACTIVITY, this),
					videoPlayerStartDelayedTime);
			CounterUtils.countEvent(GA_PREFIX, new StringBuilder(
					(TextUtils.isEmpty(source) ? "N/A" : source)).append(
					"_getVideoUrl").toString());
		}
		if (!TextUtils.isEmpty(script.getVideoPageUrl())) {
			videoPageUrl = script.getVideoPageUrl();
		}
		// parseScript is set before showWebView so that the onPageFinished callback sees it.
		parseScript = script.getScript();
		showDirectParseWebView();
		showWebView();
	}

	private void startVideoPlayerActivity() {
		// Both the delayed message and each setResult call can lead here; the flag and the
		// finish() below keep the player from being launched twice.
		if (!videoPlayerStarted && videoPlayUrl != null) {
			CounterUtils.countEvent(GA_PREFIX, new StringBuilder(
					(TextUtils.isEmpty(source) ? "N/A" : source)).append(
					"_parseSuccess").toString());
			Intent i = new Intent(this, VideoPlayerActivity.class);
			i.putExtra("videoId", videoId);
			if (qualities != null)
				i.putExtra("quality", (Serializable) qualities);
			if (defaultQuality != null)
				i.putExtra("default_quality", defaultQuality);
			i.putExtra("videoPageUrl", originalVideoPageUrl);
			i.putExtra("seriesName", seriesName);
			i.putExtra("seriesId", seriesId);
			i.putExtra("type", pageType);
			i.putExtra("source", source);
			i.putExtra("section", selectedNum);
			i.putExtra("videoPlayUrl", videoPlayUrl.getUrl());
			i.putExtra("sectionCount", script.getSectionCount());
			i.putExtra("startLoadingVideoTime",
					String.valueOf(startLoadingVideoTime.getTime()));
			// The title comes from the parse result, or else from the loaded page's title; when
			// both are null, no title extra is sent.
			if (videoPlayUrl.getTitle() != null)
				i.putExtra("title", videoPlayUrl.getTitle());
			else if (webView.getTitle() != null)
				i.putExtra("title", webView.getTitle());
			startActivity(i);
			videoPlayerStarted = true;
			Toast.makeText(this, "检测到网页视频，正在启动播放器...", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	public class JavaScriptHandler {
		@JavascriptInterface
		public void setResult(final String result) {
			try {
				videoPlayUrl = DeserializerUtils.DEFAULT_OBJECT_MAPPER
						.readValue(result, VideoPlayUrl.class);
				if (videoPlayUrl != null && videoPlayUrl.getUrl() != null) {
					handler.sendMessageDelayed(handler.obtainMessage(
							START_VIDEO_PLAYER_ACTIVITY,
							WebVideoActivity.this),
							videoPlayerStartDelayedTime);
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
