/*
 * Shows a web page in a WebView, but first needs a list of URL patterns, cached for one day. The
 * patterns decide, per page, whether the back button walks web history and whether the URL is
 * re-signed through ApiUtils. loadUrl either loads the page using cached patterns or, when the
 * cache is missing or stale, starts a pattern sync. The NetworkMgr listener stores the sync result
 * and calls loadUrl again. On failure it sets patternFetchFailed so that this second call loads
 * the page anyway.
 */
package tv.renvalio.android.peach.moviekb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import tv.renvalio.android.api.ApiUtils;
import tv.renvalio.android.api.ConfigShowListApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.CachedData;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.UrlPattern;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

public class PageActivity extends BaseActivity {
    private static final String GA_PREFIX = "page";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day.
     */
    private static final long PATTERN_CACHE_EXPIRE_TIME = 24 * 60 * 60 * 1000;

    private String title;
    private String pageUrl;
    private String jumpInside;
    private TextView titleTextView;
    private View btnBack;
    private WebView webView;
    private boolean handleBackward = false;
    private boolean needSecret = false;
    private boolean patternFetchFailed = false;
    private ConfigShowListApi<UrlPattern> urlPatternApi;
    /**
     * Every API response is delivered here, so the api is compared by identity with urlPatternApi
     * and all other responses are ignored.
     */
    private NetworkMgr.OnApiCallFinishedListener onApiCallFinishedListener = new NetworkMgr.OnApiCallFinishedListener() {
        @Override
        public void onApiCallFinished(ApiCallResponse<?> response) {
            if (response.getApi() == urlPatternApi && response.isSucceeded()) {
                UrlPattern[] data = (UrlPattern[])response.getData();
                CachedData cachedData = new CachedData();
                cachedData.setData(data);
                cachedData.setUpdatedAt(System.currentTimeMillis());
                cachedData.save(DataMgr.getInstance(), "PageActivity.UrlPatternCache");
                loadUrl();
            } else if (response.getApi() == urlPatternApi) {
                // The page still loads, with the expired patterns if any are cached.
                patternFetchFailed = true;
                loadUrl();
            }
        }
    };

    /**
     * Rebuilds pageUrl from its protocol, authority and path plus its query parameters, sorted by
     * name in a TreeMap, and hands them to ApiUtils.getApiUrl. A repeated name keeps its last
     * value, and if the URL cannot be parsed, pageUrl stays unchanged.
     */
    private void decorateUrlWithSecret() {
        try {
            URL url = new URL(pageUrl);
            StringBuilder urlWithoutQuery = new StringBuilder(url.getProtocol());
            urlWithoutQuery.append("://").append(url.getAuthority()).append(url.getPath());
            List<NameValuePair> queryParams = URLEncodedUtils.parse(new URI(pageUrl), "UTF-8");
            SortedMap<String, String> parameters = new TreeMap<String, String>();
            for (NameValuePair queryParam : queryParams) {
                parameters.put(queryParam.getName(), queryParam.getValue());
            }
            pageUrl = ApiUtils.getApiUrl(getApplicationContext(), urlWithoutQuery.toString(), parameters);
        } catch (MalformedURLException e) {
        } catch (URISyntaxException e) {
        }
    }

    private boolean goBack() {
        boolean handled = false;

        if (webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }

        return handled;
    }

    private void loadUrl() {
        // Starts as true after a failed fetch, so the page is loaded even when no patterns are
        // cached at all.
        boolean loadPage = patternFetchFailed;

        CachedData cachedData = CachedData.readFromDatabase("PageActivity.UrlPatternCache");
        // Cached patterns are used when they were updated within the last day, or at any age once
        // a fetch has failed. For example, patterns saved 25 hours ago trigger a new sync unless
        // the previous one failed.
        if (cachedData != null && (patternFetchFailed || cachedData.getUpdatedAt() >= System.currentTimeMillis() - PATTERN_CACHE_EXPIRE_TIME)) {
            UrlPattern[] items = (UrlPattern[])cachedData.getData();
            if (items != null && items.length > 0) {
                for (UrlPattern item : items) {
                    if (!TextUtils.isEmpty(item.getPattern())) {
                        // Patterns match case-insensitively anywhere in the URL through find, and
                        // the first match wins. With no match, both flags stay as they are, false
                        // initially.
                        Pattern pattern = Pattern.compile(item.getPattern(), Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(pageUrl);
                        if (matcher.find()) {
                            handleBackward = item.isHandleBackward();
                            needSecret = item.isNeedSecret();
                            break;
                        }
                    }
                }
            }

            if (needSecret) {
                decorateUrlWithSecret();
            }

            loadPage = true;
        }

        if (loadPage) {
            webView.loadUrl(pageUrl);
            // Returning true from shouldOverrideUrlLoading stops the WebView's own navigation.
            // Links therefore go through OcherUtils.openUrl, unless the pageJumpInside extra is
            // non-empty, in which case they load in this view.
            webView.setWebViewClient(new WebViewClient () {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    if (TextUtils.isEmpty(jumpInside)) {
                        OcherUtils.openUrl(PageActivity.this, url);
                    } else {
                        webView.loadUrl(url);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);

                    // With handleBackward on and history available, the title becomes the back
                    // label 后退; otherwise the passed-in title is restored.
                    if (handleBackward && PageActivity.this.webView.canGoBack()) {
                        titleTextView.setText("后退");
                    } else {
                        titleTextView.setText(title);
                    }
                }
            });
        } else {
            // The page stays blank until this sync finishes and the listener calls loadUrl again.
            NetworkMgr.getInstance().startSync(urlPatternApi);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page);

        title = (String)getIntent().getSerializableExtra("title");
        pageUrl = ((String)getIntent().getSerializableExtra("pageUrl")).trim();
        jumpInside = getIntent().getStringExtra("pageJumpInside");
        if (TextUtils.isEmpty(pageUrl)) {
            finish();
        }

        webView = (WebView)findViewById(R.id.Main);
        titleTextView = (TextView)findViewById(R.id.Title);
        titleTextView.setText(title);
        btnBack = findViewById(R.id.BtnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button first steps back through web history and closes the activity
                // only when there is no history left.
                if (!goBack()) {
                    finish();
                }
            }
        });

        urlPatternApi = new ConfigShowListApi<UrlPattern>(UrlPattern[].class, "url_pattern");
        // The listener is registered before the first loadUrl, so a sync started there cannot
        // finish unheard.
        NetworkMgr.getInstance().addOnApiCallFinishedListener(onApiCallFinishedListener);

        loadUrl();

        trackPageView(GA_PREFIX);
     }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(onApiCallFinishedListener);
    }
}
