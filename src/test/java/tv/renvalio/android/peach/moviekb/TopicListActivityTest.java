/*
 * Tests TopicListActivity as it is opened for a board by id and title. open waits until the list
 * view exists and the adapter holds the expected number of topics, and only then stores list,
 * which the other helpers depend on. The sticky topics are kept in the list's first child, while
 * topics reads only the adapter's data, so the two stay apart. The tests cover the marks and
 * ordering, the screens that clicks start, and a reload started by a pull-down drag.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import standin.Store;
import tv.renvalio.android.AppRule;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.ocher.widget.TopicListAdapter;

@RunWith(RobolectricTestRunner.class)
public class TopicListActivityTest {
    /**
     * Board ids: the drama board has sticky and regular topics, and the movie board has a sticky
     * topic and 2 regular ones.
     */
    private static final String DRAMA_BOARD = "52c0000000000000000000b1";
    private static final String MOVIE_BOARD = "52c0000000000000000000b2";

    @Rule
    public AppRule app = new AppRule();

    private TopicListActivity activity;
    private ListView list;

    /** Opens a board's topic list as BoardFragment does and waits for its topics. */
    private void open(String boardId, String title, int topicCount) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class)
                .putExtra("board_id", boardId).putExtra("title", title);
        activity = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
        // The list view may not exist right after setup, so both the view and the topic count are
        // part of the wait; a count that never matches leaves idleUntil polling.
        app.idleUntil(() -> activity.findViewById(android.R.id.list) != null && topics().size() == topicCount);
        list = (ListView) activity.findViewById(android.R.id.list);
    }

    private List<String> topics() {
        ListView listView = (ListView) activity.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<String>();
        // Reads the titles from getListData rather than from row views, so only regular topics are
        // counted and in their adapter order; sticky topics are not among them.
        for (Topic topic : ((TopicListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).getListData()) {
            titles.add(topic.getTitle());
        }
        return titles;
    }

    private ViewGroup stickyRows() {
        // Child 0 of the list holds one child view per sticky topic, in display order.
        return (ViewGroup) list.getChildAt(0);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void showsTheBoardsStickyTopicsAboveItsOtherTopics() throws Exception {
        open(DRAMA_BOARD, "剧集讨论", 4);

        assertEquals("剧集讨论", ((TextView) activity.findViewById(R.id.topic_title)).getText().toString());
        assertEquals(2, stickyRows().getChildCount());
        View guide = stickyRows().getChildAt(0);
        assertEquals("【置顶】星河长歌追剧指南", title(guide));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.SelectedMark).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.PopularMark).getVisibility());
        assertEquals("积分规则说明", title(stickyRows().getChildAt(1)));
        assertEquals(View.GONE, stickyRows().getChildAt(1).findViewById(R.id.SelectedMark).getVisibility());
        // The regular topics are expected in exactly this order, and no sticky topic appears among
        // them.
        assertEquals(List.of("三张图看懂星河长歌", "星河长歌片尾曲", "星河长歌剧照合集", "星河长歌第六集太精彩了"), topics());
    }

    @Test
    public void topicsAndTheNewTopicButtonOpenTheirScreens() throws Exception {
        open(MOVIE_BOARD, "电影沙龙", 2);

        stickyRows().getChildAt(0).performClick();
        Intent sticky = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), sticky.getComponent().getClassName());
        assertEquals("530000000000000000000060", sticky.getStringExtra("topicID"));

        // Child 1 is the first regular row, right after the sticky header.
        View row = list.getChildAt(1);
        row.performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("53000000000000000000005e", topic.getStringExtra("topicID"));
        // The clicked row's greyed badge, rebound to 银翼迷城的结局你看懂了吗: 1 comment, not yet read.
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, row, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.commentCountTextView)).getText().toString());
        // Re-binding the row over the same view updates the badge in place, and the badge must
        // still be enabled because the comment is unread.
        assertTrue(row.findViewById(R.id.commentCountTextView).isEnabled());

        activity.findViewById(R.id.NewTopicBtn).performClick();
        Intent newTopic = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewTopicActivity.class.getName(), newTopic.getComponent().getClassName());
        assertEquals(MOVIE_BOARD, newTopic.getStringExtra("board_id"));

        activity.findViewById(R.id.BtnBack).performClick();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void pullingTheListDownReloadsIt() throws Exception {
        open(MOVIE_BOARD, "电影沙龙", 2);
        // The new topic gets lastCommentedTime now, and the test expects it at index 0 after the
        // reload.
        app.server.store.insert("topics", Store.object().put("title", "今晚一起看银翼迷城").put("ownerId", "52a0000000000000000000a1")
                .put("ownerType", 0).put("boardId", MOVIE_BOARD).put("lastCommentedTime", Store.now()));

        // Every event shares one downTime. The finger stays at x 50 while y goes from 10 to 510, a
        // 500 px pull-down that ends with ACTION_UP, and step[0] holds the action cast to int.
        long down = SystemClock.uptimeMillis();
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 110},
                {MotionEvent.ACTION_MOVE, 310}, {MotionEvent.ACTION_MOVE, 510}, {MotionEvent.ACTION_UP, 510}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) step[0], 50, step[1], 0));
        }

        // The reload is finished when the list has gone from 2 topics to 3.
        app.idleUntil(() -> topics().size() == 3);
        assertEquals("今晚一起看银翼迷城", topics().get(0));
    }
}
