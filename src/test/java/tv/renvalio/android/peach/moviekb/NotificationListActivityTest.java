/*
 * Opens the notification list, waits for the two notifications in the store, checks their text in
 * order, and checks that tapping one starts TopicActivity. The topic id it passes comes from the
 * notification's app URL.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.renvalio.android.AppRule;

@RunWith(RobolectricTestRunner.class)
public class NotificationListActivityTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void listsTheNotificationsAndATapOpensItsAppUrl() throws Exception {
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.NotificationListView);
        // The list loads asynchronously, so the test waits for both rows before reading children.
        app.idleUntil(() -> list.getAdapter().getCount() == 2);

        assertEquals("追剧达人回复了你", ((TextView) list.getChildAt(0).findViewById(R.id.ContentTextView)).getText().toString());
        assertEquals("第6集已上线", ((TextView) list.getChildAt(1).findViewById(R.id.ContentTextView)).getText().toString());
        list.getChildAt(0).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        // The id reaches TopicActivity as the topicID string extra.
        assertEquals("530000000000000000000058", topic.getStringExtra("topicID"));
    }
}
