/*
 * Checks that TopicCommentListApi pages a topic's comments: a limit of 2 gives two comments, then
 * one from offset 2, whose content and owner come from the server's data.
 */
package tv.renvalio.android.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.data.Comment;

@RunWith(RobolectricTestRunner.class)
public class TopicCommentListApiTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void pagesAListByOffsetAndLimit() {
        Context context = RuntimeEnvironment.getApplication();
        TopicCommentListApi api = new TopicCommentListApi("530000000000000000000058", 0, 2);
        Comment[] first = api.call(context).getData();
        // The same api object is reused, so only the offset differs between the two calls.
        api.setOffset(2);
        Comment[] second = api.call(context).getData();

        assertEquals(2, first.length);
        assertEquals(1, second.length);
        assertEquals("看这张截图！", second[0].getContent());
        assertEquals("追剧达人", second[0].getOwner().getNick());
    }
}
