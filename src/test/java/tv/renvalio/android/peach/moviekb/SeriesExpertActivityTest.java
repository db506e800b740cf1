/*
 * Checks the expert ranking of SeriesExpertActivity for a logged-in user. open() logs in, starts
 * the screen and waits for the loading tips to hide. The user's own score comes by a separate
 * request and fills SelfScoreContainer, which stays hidden when the user already appears in the
 * ranking.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;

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

import tv.renvalio.android.AppRule;

@RunWith(RobolectricTestRunner.class)
public class SeriesExpertActivityTest {
    @Rule
    public AppRule app = new AppRule();

    private SeriesExpertActivity open(String seriesId) throws Exception {
        // Logging in comes before the start so that there is a user whose own score can be asked
        // for.
        app.login("小明", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesExpertActivity.class)
                .putExtra("seriesId", seriesId).putExtra("seriesName", "剧");
        SeriesExpertActivity activity = Robolectric.buildActivity(SeriesExpertActivity.class, intent).setup().get();
        // LoadingTips going away marks the ranking as loaded; the own score may still be on its
        // way.
        app.idleUntil(() -> activity.findViewById(R.id.LoadingTips).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ranksTheExpertsAndShowsTheOwnScoreBelow() throws Exception {
        SeriesExpertActivity activity = open("52d00000000000000000002d");
        ListView list = (ListView) activity.findViewById(R.id.List);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("影评人", text(first, R.id.NicknameTextView));
        // The score is set inside a fixed phrase: 300 for the top expert and 0 for the user.
        assertEquals("在本剧获得 300 积分", text(first, R.id.ScoreTextView));

        app.idleUntil(() -> activity.findViewById(R.id.SelfScoreContainer).getVisibility() == View.VISIBLE);
        assertEquals("小明", text(activity.findViewById(R.id.SelfScoreContainer), R.id.NicknameTextView));
        assertEquals("在本剧获得 0 积分", text(activity.findViewById(R.id.SelfScoreContainer), R.id.ScoreTextView));
    }

    @Test
    public void anExpertAlreadyRankedGetsNoOwnRow() throws Exception {
        SeriesExpertActivity activity = open("52d000000000000000000011");
        ListView list = (ListView) activity.findViewById(R.id.List);
        // Three experts plus the footer make four items, and the user is the third expert, at
        // position 2.
        assertEquals("3 experts and the footer", 4, list.getAdapter().getCount());
        assertEquals("追剧达人", text(list.getAdapter().getView(0, null, list), R.id.NicknameTextView));
        assertEquals("小明", text(list.getAdapter().getView(2, null, list), R.id.NicknameTextView));

        // Waits for all calls to end, so the hidden container is checked after the own score has
        // arrived, not before.
        app.idleUntilCallsEnd(); // the own score came
        assertEquals(View.GONE, activity.findViewById(R.id.SelfScoreContainer).getVisibility());
    }
}
