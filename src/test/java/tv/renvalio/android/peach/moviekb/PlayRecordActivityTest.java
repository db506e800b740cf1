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

    @Rule
    public AppRule app = new AppRule();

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
        assertTrue(new VideoWatchApi(app.server.store.first("videos", v -> SILVER_CITY.equals(v.path("seriesId").asText()))
                .path("_id").asText()).call(context).isSucceeded());

        PlayRecordActivity activity = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.List);
        app.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("我看到：第3集", ((TextView) row(list, "星河长歌").findViewById(R.id.FollowerState)).getText().toString());

        activity.findViewById(R.id.play_record_edit).performClick();
        app.idleUntil(() -> row(list, "星河长歌").findViewById(R.id.DeleteImage).getVisibility() == View.VISIBLE);
        row(list, "星河长歌").performClick();

        assertEquals(2, list.getAdapter().getCount());
        app.idleUntil(() -> app.server.store.first("activities", a -> a.path("t").asInt() == 110600
                && STAR_RIVER.equals(a.path("oid").asText())) == null);
        assertNotNull(app.server.store.first("activities", a -> a.path("t").asInt() == 110600
                && SILVER_CITY.equals(a.path("oid").asText())));
    }
}
