/*
 * Opens UserActivity under Robolectric for one user id and checks what the screen shows and where
 * it leads. The topic list and the nickname load from the test server, so the test waits for both
 * before it asserts. It then checks that a row's avatar starts nothing and that the
 * followed-series link passes the same user id on.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.ocher.widget.TopicListAdapter;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void showsTheUserAndTheirTopicsAndLinksToTheSeriesTheyFollow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
                .putExtra("userId", "52a0000000000000000000a3");
        UserActivity activity = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.List);
        // The list carries a header, so its adapter is a HeaderViewListAdapter and the topic
        // adapter is reached through getWrappedAdapter; with no header or footer this cast would
        // throw.
        TopicListAdapter topics = (TopicListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The expected count comes from the server's own topics for this owner, so the wait
        // follows the fixture data rather than a fixed number.
        int owned = app.server.store.where("topics", t -> "52a0000000000000000000a3".equals(t.path("ownerId").asText())).size();
        app.idleUntil(() -> topics.getCount() == owned
                && "影评人".equals(((TextView) activity.findViewById(R.id.NickTextView)).getText().toString()));

        List<String> titles = new ArrayList<String>();
        for (Topic topic : topics.getListData()) titles.add(topic.getTitle());
        assertTrue(titles.contains("银翼迷城的结局你看懂了吗"));
        // Child 0 is the header row, so child 1 is the first topic row while the list sits at the
        // top.
        View row = list.getChildAt(1);
        row.findViewById(R.id.ownerAvaterImageView).performClick();
        // getNextStartedActivity removes the intent it returns, so the intent read after the link
        // click can only come from that click.
        assertNull("on a user's page the avatars lead nowhere", shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.FollowedSeriesLink).performClick();
        Intent follows = shadowOf(activity).getNextStartedActivity();
        assertEquals(FollowedSeriesActivity.class.getName(), follows.getComponent().getClassName());
        assertEquals("52a0000000000000000000a3", follows.getStringExtra("userId"));
    }
}
