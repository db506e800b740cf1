/*
 * Checks that PageActivity first fetches the URL-pattern config, caches it in the database, and
 * adds the deviceId to pages that match a pattern. Other pages load as given. When the config is
 * missing from the store, the page still loads unchanged.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.api.ApiUtils;
import tv.renvalio.android.data.CachedData;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * The WebView loads only after the pattern fetch has settled, so the helper waits for the
     * first loaded URL.
     */
    private WebView open(String pageUrl) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra("title", "我的主页").putExtra("pageUrl", pageUrl);
        PageActivity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        final WebView webView = (WebView) activity.findViewById(R.id.Main);
        app.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return webView;
    }

    @Test
    public void loadsAPageAfterFetchingTheUrlPatternsAndSignsThePagesThatNeedIt() throws Exception {
        String url = shadowOf(open("http://m.renvalio.in/user/profile?tab=1")).getLastLoadedUrl();

        // The fetched patterns are kept under this cache key.
        assertNotNull(CachedData.readFromDatabase("PageActivity.UrlPatternCache"));
        assertTrue(url, url.startsWith("http://m.renvalio.in/user/profile?"));
        assertTrue(url, url.contains("tab=1"));
        // The signed URL keeps the path and the original query, and adds deviceId.
        assertTrue(url, url.contains("deviceId=" + ApiUtils.getDeviceId(RuntimeEnvironment.getApplication())));
        // Other pages load as they are.
        assertEquals("http://m.renvalio.in/help/faq", shadowOf(open("http://m.renvalio.in/help/faq")).getLastLoadedUrl());
    }

    @Test
    public void loadsThePageWhenTheUrlPatternsCannotBeFetched() throws Exception {
        // Removes the url_pattern config from the store so the pattern fetch fails.
        app.server.store.all("configs").remove(app.server.store.get("configs", "url_pattern"));
        assertEquals("http://m.renvalio.in/help/faq", shadowOf(open("http://m.renvalio.in/help/faq")).getLastLoadedUrl());
    }
}
