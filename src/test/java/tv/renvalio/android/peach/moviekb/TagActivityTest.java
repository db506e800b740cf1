/*
 * Tests TagActivity when it is opened by a tagId extra, using the row and rows helpers of
 * TagAddActivityTest to read its list. The first test waits for the tag's title and one series
 * row, then uses the vote button as a toggle, which moves the count up by one and back down. The
 * second test adds a series through SeriesAddActivity and hands its result back, after which the
 * tag's list reloads with two rows. Every vote or add is checked against the seriesTags records in
 * the store.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.renvalio.android.peach.moviekb.TagAddActivityTest.row;
import static tv.renvalio.android.peach.moviekb.TagAddActivityTest.rows;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {
    /**
     * ANCIENT is the tag shown with the title 古装, and STAR_RIVER is the series listed as 星河长歌.
     */
    private static final String ANCIENT = "52b100000000000000000003";
    private static final String STAR_RIVER = "52d000000000000000000011";

    @Rule
    public AppRule app = new AppRule();

    private static String text(TagActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the seriesTags record that links the given series to the given tag, or null when
     * there is none; the add test waits for it to turn non-null.
     */
    private ObjectNode seriesTag(String seriesId, String tagId) {
        return app.server.store.first("seriesTags", st -> seriesId.equals(st.path("seriesId").asText())
                && tagId.equals(st.path("tagId").asText()));
    }

    @Test
    public void opensByTagIdShowsTheTagAndItsSeriesAndVotes() throws Exception {
        // As TagAdapter, SeriesBriefCommentView and the "tag/:tagId" route send it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tagId", ANCIENT);
        // The rows and their vote counts arrive asynchronously, so the wait covers both the title
        // and the row count.
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.List);
        app.idleUntil(() -> "古装".equals(text(activity, R.id.Title)) && rows(list).getCount() == 1);
        assertEquals("衣袂飘飘的古代故事", text(activity, R.id.Intro));
        assertEquals(0, row(list, "星河长歌"));

        // getView with a null convertView builds a fresh row from the adapter data, so fetching
        // the row again after the click shows the updated count.
        View row = rows(list).getView(0, null, list);
        assertEquals("30", ((TextView) row.findViewById(R.id.btnText)).getText().toString());
        row.findViewById(R.id.btnUp).performClick();
        // The count changes on screen as soon as the click happens, 30 to 31, before the store has
        // been updated; the store is then polled until it agrees.
        assertEquals("31", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.btnText)).getText().toString());
        app.idleUntil(() -> seriesTag(STAR_RIVER, ANCIENT).path("voteCount").asInt() == 31);

        // A second click on the same up button takes the vote back, and the stored count returns
        // from 31 to 30.
        rows(list).getView(0, null, list).findViewById(R.id.btnUp).performClick();
        app.idleUntil(() -> seriesTag(STAR_RIVER, ANCIENT).path("voteCount").asInt() == 30);
    }

    @Test
    public void addsASeriesThroughSeriesAddActivityAndThenListsIt() throws Exception {
        String american = "52b100000000000000000001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class).putExtra("tagId", american);
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.List);
        app.idleUntil(() -> "美剧".equals(text(activity, R.id.Title)) && rows(list).getCount() == 1);

        activity.findViewById(R.id.BtnAddSeries).performClick();
        Intent addIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SeriesAddActivity add = Robolectric.buildActivity(SeriesAddActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.TxtSearch)).setText("星河");
        // Moves the main looper clock 500 ms past the typing before waiting for the search results
        // to fill seriesList.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView found = add.findViewById(R.id.seriesList);
        app.idleUntil(() -> row(found, "星河长歌") == 0);
        Button btnAdd = rows(found).getView(0, null, found).findViewById(R.id.BtnAdd);
        assertEquals("添  加", btnAdd.getText().toString());
        btnAdd.performClick();
        // The label turns to 已添加 right after the click, and the stored link shows up only later.
        assertEquals("已添加", ((Button) rows(found).getView(0, null, found).findViewById(R.id.BtnAdd)).getText().toString());
        app.idleUntil(() -> seriesTag(STAR_RIVER, american) != null);

        // The add screen is finished and its RESULT_CODE is given to TagActivity by hand, which
        // makes the list reload from one row to two.
        add.finish();
        shadowOf(activity).receiveResult(addIntent, SeriesAddActivity.RESULT_CODE, null);
        app.idleUntil(() -> rows(list).getCount() == 2);
        assertEquals(true, row(list, "星河长歌") != -1);
    }
}
