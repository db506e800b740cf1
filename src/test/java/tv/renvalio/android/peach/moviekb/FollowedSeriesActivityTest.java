/*
 * Exercises the followed-series screen against the store that AppRule serves. Each test first puts
 * follows (and sometimes a watch) into the store through SeriesFollowApi and VideoWatchApi, or by
 * inserting a record directly. It then builds the activity and uses idleUntil to wait for the
 * list, which loads asynchronously. In every test the adapter count is one above the number of
 * followed series: two follows give 3 and one follow gives 2.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Store;
import tv.renvalio.android.AppRule;
import tv.renvalio.android.api.SeriesFollowApi;
import tv.renvalio.android.api.VideoWatchApi;
import tv.renvalio.android.data.Series;

@RunWith(RobolectricTestRunner.class)
public class FollowedSeriesActivityTest {
    /**
     * Series ids present in the rule's store. The tests treat STAR_RIVER as the series titled
     * 星河长歌.
     */
    private static final String STAR_RIVER = "52d000000000000000000011";
    private static final String SILVER_CITY = "52d00000000000000000002d";
    private static final String CITY_LIGHTS = "52d000000000000000000024";

    @Rule
    public AppRule app = new AppRule();

    /**
     * Fails with a ClassCastException or NullPointerException if the row has no view with that id
     * or the view is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSeriesThisDeviceFollowsAndUnfollowsOneInEditMode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The follows are created before the activity is built, so the screen's first load already
        // sees them. isSucceeded checks that the store accepted each one.
        assertTrue(new SeriesFollowApi(STAR_RIVER).call(context).isSucceeded());
        assertTrue(new SeriesFollowApi(SILVER_CITY).call(context).isSucceeded());

        FollowedSeriesActivity activity = Robolectric.buildActivity(FollowedSeriesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.List);
        app.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("我追的剧", text(activity.getWindow().getDecorView(), R.id.Title));
        String first = text(list.getChildAt(0), R.id.Title);
        // The test does not fix the list order, so the series that the click on row 0 will
        // unfollow is taken from whichever title is shown first.
        String unfollowed = "星河长歌".equals(first) ? STAR_RIVER : SILVER_CITY;

        activity.findViewById(R.id.play_record_edit).performClick();
        // The click must not happen until row 0 shows its delete marker. Outside edit mode a row
        // click opens the series instead, as the last test shows.
        app.idleUntil(() -> list.getChildAt(0).findViewById(R.id.DeleteImage).getVisibility() == View.VISIBLE);
        list.getChildAt(0).performClick();

        // The row leaves the adapter at once, before the server has answered. The server-side
        // removal is waited for on the next line.
        assertEquals(2, list.getAdapter().getCount());
        app.idleUntil(() -> app.server.store.first("activities", a -> unfollowed.equals(a.path("oid").asText())) == null);
        // Only one record of this type is left, and it belongs to the series that was kept.
        assertEquals(1, app.server.store.where("activities", a -> a.path("t").asInt() == 110300).size());
    }

    @Test
    public void aRecycledRowShowsTheLinesOfItsOwnSeries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 都市之光, a TV series whose episodes are all previews: no latest video, none watched.
        app.server.store.where("videos", v -> CITY_LIGHTS.equals(v.path("seriesId").asText())).forEach(v -> v.put("t", 2));
        assertTrue(new SeriesFollowApi(STAR_RIVER).call(context).isSucceeded());
        assertTrue(new SeriesFollowApi(CITY_LIGHTS).call(context).isSucceeded());
        // The watch gives the STAR_RIVER row a FollowerState line. CITY_LIGHTS gets none.
        assertTrue(new VideoWatchApi("52e000000000000000000015").call(context).isSucceeded()); // 星河长歌 第3集
        FollowedSeriesActivity activity = Robolectric.buildActivity(FollowedSeriesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.List);
        app.idleUntil(() -> list.getAdapter().getCount() == 3);
        int river = "星河长歌".equals(text(list.getChildAt(0), R.id.Title)) ? 0 : 1;

        // A null convertView makes the adapter inflate a new row for 星河长歌.
        View row = list.getAdapter().getView(river, null, list);
        assertEquals("我看到：第3集", text(row, R.id.FollowerState));
        // The same row is then passed back as convertView for the other series. The adapter must
        // hide the two state lines that series lacks, rather than leave the previous series' lines
        // showing.
        list.getAdapter().getView(1 - river, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.FollowerState).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.UpdateState).getVisibility());
        // Recycling the row back to 星河长歌 must make both lines visible again, so the adapter has to
        // set visibility in both directions.
        list.getAdapter().getView(river, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.UpdateState).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.FollowerState).getVisibility());
    }

    @Test
    public void anotherUsersFollowsShowWithoutEditingAndOpenTheirSeries() throws Exception {
        // The follow record belongs to another user and goes straight into the store. The userId
        // extra then makes the screen list that user's follows instead of this device's.
        app.server.store.insert("activities", Store.object().put("t", 110100).put("uid", "52a0000000000000000000a2")
                .put("oid", STAR_RIVER).put("postedTime", Store.now()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowedSeriesActivity.class)
                .putExtra("userId", "52a0000000000000000000a2");
        FollowedSeriesActivity activity = Robolectric.buildActivity(FollowedSeriesActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.List);
        app.idleUntil(() -> list.getAdapter().getCount() == 2);

        assertEquals("TA 追的剧", text(activity.getWindow().getDecorView(), R.id.Title));
        // The edit button is hidden when the list belongs to someone else.
        assertEquals(View.GONE, activity.findViewById(R.id.play_record_edit).getVisibility());
        assertEquals("星河长歌", text(list.getChildAt(0), R.id.Title));
        list.getChildAt(0).performClick();
        Intent series = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        // The series is handed over as a serialized Series object, not as an id string.
        assertEquals(STAR_RIVER, ((Series) series.getSerializableExtra("series")).getId());
    }
}
