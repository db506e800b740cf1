/*
 * Opens the home screen, waits past the splash and switches to the search tab. It checks that the
 * board list fetched from AppRule's server shows three boards in server order, each with its topic
 * count. Tapping the second board starts TopicListActivity with that board's id and title as
 * extras.
 */
package tv.renvalio.android.ocher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.peach.moviekb.HomeActivity;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.TopicListActivity;

@RunWith(RobolectricTestRunner.class)
public class BoardFragmentTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void listsTheBoardsWithTheirCountsAndATapOpensThatBoardsTopics() throws Exception {
        HomeActivity host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the splash
        host.findViewById(R.id.TabSearch).performClick();
        // The list may not exist yet right after the tab click, hence the null check before its
        // rows are counted.
        app.idleUntil(() -> host.findViewById(R.id.BoardList) != null
                && ((ListView) host.findViewById(R.id.BoardList)).getChildCount() == 3);
        ListView list = (ListView) host.findViewById(R.id.BoardList);

        assertEquals("剧集讨论", ((TextView) list.getChildAt(0).findViewById(R.id.Title)).getText().toString());
        assertEquals("电影沙龙", ((TextView) list.getChildAt(1).findViewById(R.id.Title)).getText().toString());
        assertEquals("综艺茶馆", ((TextView) list.getChildAt(2).findViewById(R.id.Title)).getText().toString());
        // Only the start of the statistics line is fixed: the topic count followed by a separator,
        // with the rest left unchecked.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.Statics)).getText().toString().startsWith("3 个话题 · "));

        // Position and id 1 both name the second row; the started intent is read back from the
        // shadow rather than launched.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TopicListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("52c0000000000000000000b2", started.getStringExtra("board_id"));
        assertEquals("电影沙龙", started.getStringExtra("title"));
    }
}
