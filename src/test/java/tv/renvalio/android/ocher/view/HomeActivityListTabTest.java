/*
 * Exercises the home screen's pager of three list screens, movies, suggestions and categories,
 * against AppRule's server. startHome launches HomeActivity as the launcher does and idles past
 * the splash. The helpers reach into each ListView's HeaderViewListAdapter so header and footer
 * views can be read whether or not they are laid out. The tests check the data each screen shows,
 * that a swipe or a tab click switches to a screen and loads it, and which activity and extras
 * each tap starts.
 */
package tv.renvalio.android.ocher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.peach.moviekb.HomeActivity;
import tv.renvalio.android.peach.moviekb.HomeActivityTest;
import tv.renvalio.android.peach.moviekb.HomeBottomAdActivity;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.SearchActivity;
import tv.renvalio.android.peach.moviekb.SeriesActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityListTabTest {
    @Rule
    public AppRule app = new AppRule();

    private HomeActivity activity;

    /** The app from its launcher, past the splash, on the home tab's first screen (movies). */
    @Before
    public void startHome() throws Exception {
        activity = Robolectric.buildActivity(HomeActivity.class, HomeActivityTest.launcherIntent()).setup().get();
        // Three seconds of main-looper time lets the splash's delayed work run before any test
        // touches the tabs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Clicks a tab button, then gives the main looper one second so the pager settles on that
     * screen before its views are looked up.
     */
    private void showScreen(int tabButtonId) {
        activity.findViewById(tabButtonId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View header(ListView list) {
        // Position 0 of the wrapping adapter is the first header, and getView returns that
        // header's own view, so changes made to it by the screen are visible here.
        return ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
    }

    private static View lastFooter(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The last adapter position is the last footer, whose own view getView returns.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void fillsItsThreeScreensFromTheServer() throws Exception {
        ListView movies = list(R.id.movieListView);
        // The wrapping adapter counts two extra entries besides the three server rows, hence 2 +
        // 3; the banner text is awaited too before it is read.
        app.idleUntil(() -> movies.getAdapter().getCount() == 2 + 3 && text(header(movies), R.id.bannerTextView).length() > 0);
        assertEquals("星河长歌 热播中", text(header(movies), R.id.bannerTextView));
        assertTrue(header(movies).findViewById(R.id.suggestBanner).isShown());
        // Position 1 is the first row after the header at 0, and the message records that rows
        // come with the largest series count first.
        assertEquals("most series first", "催泪", text(movies.getAdapter().getView(1, null, movies), R.id.Title));

        showScreen(R.id.tabSuggestBtn);
        ListView suggest = list(R.id.suggestListView);
        LinearLayout featured = (LinearLayout) header(suggest).findViewById(R.id.channelFeaturedSeriesContainerLinearLayout);
        // Waits for both the two featured rows and the 3 + 3 list entries before reading either.
        app.idleUntil(() -> featured.getChildCount() == 2 && suggest.getAdapter().getCount() == 3 + 3);
        // Featured children are rows of cards; this takes the first card of the first row.
        View first = ((ViewGroup) featured.getChildAt(0)).getChildAt(0);
        assertEquals("星河长歌", text(first, R.id.seriesNameTextView));
        assertEquals("古装大剧，年度必追", text(first, R.id.commentTextView));
        assertEquals("追剧达人", text(first, R.id.userNickNameTextView));
        assertTrue("show all, once the tags came", header(suggest).findViewById(R.id.showAllTag).getVisibility() == View.VISIBLE);

        showScreen(R.id.tabCategoryBtn);
        LinearLayout categories = (LinearLayout) activity.findViewById(R.id.CategoryList);
        app.idleUntil(() -> categories.getChildCount() == 3);
        assertEquals("电视剧", text(categories.getChildAt(0), R.id.nameTextView));
        // The third category's tag container holds lines of tags, and the first line starts with
        // the two tags checked below.
        ViewGroup tagLine = (ViewGroup) ((ViewGroup) categories.getChildAt(2).findViewById(R.id.tagContainerLinearLayout)).getChildAt(0);
        assertEquals("真人秀", ((TextView) tagLine.getChildAt(0)).getText().toString());
        assertEquals("音乐", ((TextView) tagLine.getChildAt(1)).getText().toString());
        assertTrue(activity.findViewById(R.id.tabCategoryBtn).isSelected());
    }

    @Test
    public void aSwipeMovesToTheNextScreenAndLoadsIt() throws Exception {
        View pager = activity.findViewById(R.id.HomePager);
        long down = SystemClock.uptimeMillis();
        // One down time shared by every event makes them a single gesture.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int step = 1; step <= 5; step++) {
            // Moves left in 50-pixel steps, 10 ms apart: step 5 reaches x 300 - 5 * 50 = 50.
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 300 - step * 50, 200, 0));
        }
        // Release at x 40, 260 pixels left of the start, which the pager takes as a swipe to the
        // next screen.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 40, 200, 0));
        // One second of looper time lets the page scroll finish and the newly shown screen start
        // loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The tab strip follows the pager, so the next screen's tab is now selected.
        assertTrue(activity.findViewById(R.id.tabSuggestBtn).isSelected());
        LinearLayout featured = (LinearLayout) header(list(R.id.suggestListView)).findViewById(R.id.channelFeaturedSeriesContainerLinearLayout);
        app.idleUntil(() -> featured.getChildCount() == 2);
    }

    @Test
    public void theSearchBoxSearchesItsKeywordOnEnter() {
        EditText box = (EditText) activity.findViewById(R.id.homeSearchBoxEditText);
        box.setText("星河");
        // Only the Enter key-down is sent; the search starts on it without a key-up.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("星河", search.getStringExtra("keyword"));
    }

    @Test
    public void aCategoryOrItsTagOpensTheSearchWithItsTags() throws Exception {
        showScreen(R.id.tabCategoryBtn);
        LinearLayout categories = (LinearLayout) activity.findViewById(R.id.CategoryList);
        app.idleUntil(() -> categories.getChildCount() == 3);

        categories.getChildAt(0).findViewById(R.id.nameTextView).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("电视剧", search.getStringExtra("title"));
        assertEquals("电视剧", search.getStringExtra("tagName"));
        // The category's own tags travel comma-joined in filter[tagName], while title and tagName
        // carry the category name.
        assertEquals("美剧,韩剧,古装", search.getStringExtra("filter[tagName]"));
        assertNull("no excluded tags", search.getStringExtra("excludedTagName"));

        ViewGroup tagLine = (ViewGroup) ((ViewGroup) categories.getChildAt(1).findViewById(R.id.tagContainerLinearLayout)).getChildAt(0);
        // The third tag on the second category's first line; its search joins the category name
        // and the tag with a comma as tagName.
        tagLine.getChildAt(2).performClick();
        Intent tagSearch = shadowOf(activity).getNextStartedActivity();
        assertEquals("烧脑", tagSearch.getStringExtra("title"));
        assertEquals("电影,烧脑", tagSearch.getStringExtra("tagName"));
    }

    @Test
    public void aFeaturedSeriesOrTheBannerOpensTheSeries() throws Exception {
        ListView movies = list(R.id.movieListView);
        app.idleUntil(() -> header(movies).findViewById(R.id.suggestBanner).isShown());
        header(movies).findViewById(R.id.suggestBanner).performClick();
        Intent banner = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("52d000000000000000000011", banner.getStringExtra("seriesId"));

        showScreen(R.id.tabSuggestBtn);
        LinearLayout featured = (LinearLayout) header(list(R.id.suggestListView)).findViewById(R.id.channelFeaturedSeriesContainerLinearLayout);
        app.idleUntil(() -> featured.getChildCount() == 2);
        ((ViewGroup) featured.getChildAt(0)).getChildAt(1).performClick();
        // The click above hit the second card of the first featured row, which opens a different
        // series from the first card's.
        Intent series = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("52d00000000000000000002d", series.getStringExtra("seriesId"));
    }

    @Test
    public void moreBottomAdsOpensTheListOfAds() throws Exception {
        showScreen(R.id.tabSuggestBtn);
        // The bottom-ad block is the suggestion list's last footer.
        ViewGroup bottomAd = (ViewGroup) lastFooter(list(R.id.suggestListView));
        // The ad text in the footer's child 1 shows that the ads have arrived.
        app.idleUntil(() -> "音乐电台".equals(text(bottomAd.getChildAt(1), R.id.TextView)));
        assertEquals("four ads fill the three slots and need more", View.VISIBLE, bottomAd.findViewById(R.id.ViewMore).getVisibility());

        bottomAd.findViewById(R.id.ViewMore).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeBottomAdActivity.class.getName(), more.getComponent().getClassName());
    }
}
