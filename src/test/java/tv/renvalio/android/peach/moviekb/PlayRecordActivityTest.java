/*
 * Checks the watch-history screen against the rule's store. Two watches plus the extra row give an
 * adapter count of 3. Deleting a row in edit mode removes only that series' watch record. The
 * second test covers how recycled rows switch their state lines between series.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.api.VideoWatchApi;

@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {
    private static final String STAR_RIVER = "52d000000000000000000011";
    private static final String SILVER_CITY = "52d00000000000000000002d";
    private static final String CITY_LIGHTS = "52d000000000000000000024";

    @Rule
    public AppRule app = new AppRule();

    /**
     * Searches only the children attached to the list, not the whole adapter. Rows without a Title
     * view are skipped, and the method returns null when no row matches, which makes callers fail
     * on their next call.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.Title);
            if (name != null && title.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void listsTheWatchedSeriesAndDeletesOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new VideoWatchApi("52e000000000000000000015").call(context).isSucceeded()); // 星河长歌 第3集
        // Watches the first video the store holds for SILVER_CITY, so the test does not depend on
        // one episode id.
        assertTrue(new VideoWatchApi(app.server.store.first("videos", v -> SILVER_CITY.equals(v.path("seriesId").asText()))
                .path("_id").asText()).call(context).isSucceeded());

        PlayRecordActivity activity = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.List);
        app.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("我看到：第3集", ((TextView) row(list, "星河长歌").findViewById(R.id.FollowerState)).getText().toString());

        activity.findViewById(R.id.play_record_edit).performClick();
        app.idleUntil(() -> row(list, "星河长歌").findViewById(R.id.DeleteImage).getVisibility() == View.VISIBLE);
        // Waiting for the delete marker makes this click land in edit mode.
        row(list, "星河长歌").performClick();

        // The row leaves the adapter at once. The server-side deletion is waited for next.
        assertEquals(2, list.getAdapter().getCount());
        app.idleUntil(() -> app.server.store.first("activities", a -> a.path("t").asInt() == 110600
                && STAR_RIVER.equals(a.path("oid").asText())) == null);
        // Only the tapped series loses its watch record. SILVER_CITY's record stays.
        assertNotNull(app.server.store.first("activities", a -> a.path("t").asInt() == 110600
                && SILVER_CITY.equals(a.path("oid").asText())));
    }

    @Test
    public void aRecycledRowShowsTheLinesOfItsOwnSeries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 都市之光, a TV series whose episodes are all previews: no latest video.
        app.server.store.where("videos", v -> CITY_LIGHTS.equals(v.path("seriesId").asText())).forEach(v -> v.put("t", 2));
        assertTrue(new VideoWatchApi("52e000000000000000000026").call(context).isSucceeded()); // 都市之光 第1集
        assertTrue(new VideoWatchApi("52e00000000000000000002f").call(context).isSucceeded()); // 银翼迷城, a movie
        PlayRecordActivity activity = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.List);
        app.idleUntil(() -> list.getAdapter().getCount() == 3);
        // Finds where 都市之光 sits, since the test does not fix the row order.
        int city = row(list, "都市之光") == list.getChildAt(0) ? 0 : 1;

        View row = list.getAdapter().getView(city, null, list);
        // 都市之光 has no latest video, so its row hides UpdateState.
        assertEquals(View.GONE, row.findViewById(R.id.UpdateState).getVisibility());
        list.getAdapter().getView(1 - city, row, list);
        // The movie row reuses the same view and must make UpdateState visible again to show its
        // tags.
        assertEquals("its tags", View.VISIBLE, row.findViewById(R.id.UpdateState).getVisibility());
        list.getAdapter().getView(city, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.FollowerState).getVisibility());
        // Back on 都市之光, the recycled row must again show the episode that was watched.
        assertEquals("我看到：第1集", ((TextView) row.findViewById(R.id.FollowerState)).getText().toString());
    }
}
