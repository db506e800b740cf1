/*
 * Tests TopicImageActivity, which lists a series' image topics in a grid of rows with one cell per
 * topic. Before the screen opens, one stored topic is changed so that it has no owner, which
 * should show as an empty nick. The test checks the title, the row count and the first cell. It
 * then checks that clicking that cell starts TopicActivity with the topic's id.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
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

@RunWith(RobolectricTestRunner.class)
public class TopicImageActivityTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void listsTheImageTopicsOfTheSeriesAndOpensOne() throws Exception {
        app.server.store.get("topics", "53000000000000000000005c").put("ownerType", 1).remove("ownerId"); // of no user
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicImageActivity.class)
                .putExtra("seriesId", "52d000000000000000000011").putExtra("seriesName", "星河长歌");
        TopicImageActivity activity = Robolectric.buildActivity(TopicImageActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.List);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The topics load asynchronously, so the test waits until the wrapped adapter has at least
        // one row.
        app.idleUntil(() -> adapter.getWrappedAdapter().getCount() > 0);

        assertEquals("星河长歌", ((TextView) activity.findViewById(R.id.Title)).getText().toString());
        // With 3 topics and 2 per row the count is rounded up: (3 + 1) / 2 gives 2 rows.
        assertEquals("3 image topics in rows of 2", 2, adapter.getWrappedAdapter().getCount());
        // Each row is a ViewGroup with one child per topic cell, and child 0 is the first topic.
        ViewGroup row = (ViewGroup) adapter.getWrappedAdapter().getView(0, null, list);
        assertEquals("三张图看懂星河长歌", ((TextView) row.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
        // The topic whose ownerId was removed shows an empty nick instead of failing.
        assertEquals("", ((TextView) row.getChildAt(0).findViewById(R.id.ownerNickNameTextView)).getText().toString());

        // The cell itself handles the click and starts TopicActivity with the topic's id in
        // topicID.
        row.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("53000000000000000000005c", started.getStringExtra("topicID"));
    }
}
