/*
 * Tests TagAddActivity for a series passed in as an extra, and holds the list helpers that other
 * tag tests import. The screen first lists tags; typing a name switches the list to
 * PopupAddTagToSeriesAdapter, and adding from it switches back to SeriesAddTagAdapter. The test
 * checks that a tag record and a seriesTags record with one vote now exist in the store.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.ocher.widget.PopupAddTagToSeriesAdapter;
import tv.renvalio.android.ocher.widget.SeriesAddTagAdapter;

@RunWith(RobolectricTestRunner.class)
public class TagAddActivityTest {
    private static final String SERIES_ID = "52d000000000000000000011";

    @Rule
    public AppRule app = new AppRule();

    /**
     * These lists have header or footer views, so their adapter is a HeaderViewListAdapter that
     * wraps the data adapter; any other adapter makes this throw ClassCastException.
     */
    static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The index of the row whose Title shows this text, or -1. */
    static int row(ListView list, String title) {
        ListAdapter rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++) {
            // Builds every row from scratch until it finds a match, so when two titles are the
            // same the first index wins; each row must contain a TextView with the id Title.
            TextView text = rows.getView(i, null, list).findViewById(R.id.Title);
            if (title.equals(text.getText().toString())) return i;
        }
        return -1;
    }

    @Test
    public void addsATypedTagNameAndTheSeriesTagsThenHoldIt() throws Exception {
        Series series = new Series();
        series.setId(SERIES_ID);
        series.setName("星河长歌");
        // The Series holds only an id and a name, and that is enough for the screen to load the
        // series' tags.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagAddActivity.class).putExtra("series", series);
        TagAddActivity activity = Robolectric.buildActivity(TagAddActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.List);
        app.idleUntil(() -> row(list, "古装") != -1);

        ((EditText) activity.findViewById(R.id.TxtSearch)).setText("下饭");
        // Moves the main looper 500 ms after the typing before waiting for the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Checking the adapter type makes sure the row found is one from the search list and not
        // the earlier tag list.
        app.idleUntil(() -> rows(list) instanceof PopupAddTagToSeriesAdapter && row(list, "下饭") != -1);
        rows(list).getView(row(list, "下饭"), null, list).findViewById(R.id.BtnAdd).performClick();

        // After the add, the list goes back to SeriesAddTagAdapter and the new tag must appear
        // among the series' tags.
        app.idleUntil(() -> rows(list) instanceof SeriesAddTagAdapter && row(list, "下饭") != -1);
        ObjectNode tag = app.server.store.first("tags", t -> "下饭".equals(t.path("name").asText()));
        // The stored tag is expected to have a t field of 9, and the new link starts with
        // voteCount 1.
        assertEquals(9, tag.path("t").asInt());
        ObjectNode seriesTag = app.server.store.first("seriesTags", st -> SERIES_ID.equals(st.path("seriesId").asText())
                && tag.path("_id").asText().equals(st.path("tagId").asText()));
        assertEquals(1, seriesTag.path("voteCount").asInt());
    }
}
