/*
 * Exercises SearchActivity against the test server in three cases: a keyword search, a category
 * browse with tag filters, and a search with no match. Results sit in a ListView wrapped by a
 * HeaderViewListAdapter. The footer helper reads the button text of the last item, and the shared
 * rows/row helpers from TagAddActivityTest reach the result rows. Loading is asynchronous, so each
 * test waits with app.idleUntil for the footer or the row count to settle before it asserts.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static tv.renvalio.android.peach.moviekb.TagAddActivityTest.row;
import static tv.renvalio.android.peach.moviekb.TagAddActivityTest.rows;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Tag;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public AppRule app = new AppRule();

    private SearchActivity start(Intent intent) {
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
    }

    /**
     * The footer is the last position of the whole adapter; its Btn text shows the loading state,
     * and the tests take the no-more text as the sign that the last page has arrived.
     */
    private static String footer(ListView list) {
        HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
        View footer = all.getView(all.getCount() - 1, null, list);
        return ((Button) footer.findViewById(R.id.Btn)).getText().toString();
    }

    @Test
    public void searchesAKeywordShowingTheMatchingSeriesAndTheTopTag() throws Exception {
        SearchActivity activity = start(intent().putExtra("keyword", "音"));
        ListView list = activity.findViewById(R.id.List);
        // Rows are counted only after the no-more footer appears, so a partly loaded list cannot
        // pass.
        app.idleUntil(() -> "没有更多了...".equals(footer(list)));
        assertEquals(1, rows(list).getCount());
        assertEquals(0, row(list, "声音的力量"));

        // Position 1 of the header-wrapped adapter is the top-tag item; its title fills in only
        // after its own request, which is why there is a second wait.
        View tagTop = list.getAdapter().getView(1, null, list);
        app.idleUntil(() -> "音乐".equals(((TextView) tagTop.findViewById(R.id.Title)).getText().toString()));
        assertEquals("声音的力量", ((TextView) tagTop.findViewById(R.id.Series)).getText().toString());
        tagTop.performClick();
        Intent tagIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagActivity.class.getName(), tagIntent.getComponent().getClassName());
        assertEquals("52b100000000000000000008", ((Tag) tagIntent.getSerializableExtra("tag")).getId());
        // The search keyword is passed on to TagActivity as the one-element seriesCategories
        // array.
        assertArrayEquals(new String[]{"音"}, tagIntent.getStringArrayExtra("seriesCategories"));

        rows(list).getView(0, null, list).performClick();
        Intent seriesIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), seriesIntent.getComponent().getClassName());
        assertEquals("声音的力量", ((Series) seriesIntent.getSerializableExtra("series")).getName());
    }

    @Test
    public void browsesACategoryAndFiltersByItsTags() throws Exception {
        // As HomeActivityListTab sends a category of the home screen.
        SearchActivity activity = start(intent().putExtra("title", "电视剧").putExtra("tagName", "电视剧")
                .putExtra("filter[tagName]", "美剧,韩剧,古装"));
        ListView list = activity.findViewById(R.id.List);
        // Checks rows(list) for null first, because it is read before the first page may have
        // arrived.
        app.idleUntil(() -> rows(list) != null && rows(list).getCount() == 2);
        assertEquals(0, row(list, "星河长歌"));
        assertEquals(1, row(list, "都市之光"));

        ViewGroup filters = activity.findViewById(R.id.Tags);
        // There are four children for the three names in filter[tagName], and 韩剧 sits at index 2,
        // so one extra child comes before the comma-separated tags.
        assertEquals(4, filters.getChildCount());
        TextView korean = (TextView) filters.getChildAt(2);
        assertEquals("韩剧", korean.getText().toString());
        korean.performClick();
        // The tapped filter turns the selected colour and the first child turns grey; the list
        // then reloads with only the series that carry that tag.
        assertEquals(0xFFC0270C, korean.getCurrentTextColor());
        assertEquals(0xFF777777, ((TextView) filters.getChildAt(0)).getCurrentTextColor());
        app.idleUntil(() -> "没有更多了...".equals(footer(list)));
        assertEquals(1, rows(list).getCount());
        assertEquals(0, row(list, "星河长歌"));
    }

    @Test
    public void aSearchWithNoMatchShowsTheNoResultFooterAndNoTag() throws Exception {
        SearchActivity activity = start(intent().putExtra("keyword", "没有这部剧"));
        ListView list = activity.findViewById(R.id.List);
        // The wait also requires exactly one header, so the checks run after the list has settled
        // with no tag item added.
        app.idleUntil(() -> "没有更多了...".equals(footer(list)) && list.getHeaderViewsCount() == 1);
        assertEquals(0, rows(list).getCount());
        assertFalse(footer(list).isEmpty());
    }
}
