package tv.renvalio.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.data.Comment;
import tv.renvalio.android.data.User;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void registersThenLogsInThroughNetworkMgrAndRefusesAWrongPassword() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new RegisterApi("新人", "pw-1").call(context).isSucceeded());
        assertFalse("a taken nick", new RegisterApi("新人", "other").call(context).isSucceeded());

        final List<ApiCallResponse<?>> responses = new ArrayList<ApiCallResponse<?>>();
        NetworkMgr.getInstance().addOnApiCallFinishedListener(responses::add);
        LoginApi login = new LoginApi("新人", "pw-1");
        LoginApi wrong = new LoginApi("新人", "wrong");
        NetworkMgr.getInstance().startSync(login);
        NetworkMgr.getInstance().startSync(wrong);
        app.idleUntil(() -> responses.size() == 2);

        for (ApiCallResponse<?> response : responses) {
            if (response.getApi() == login) {
                assertTrue(response.isSucceeded());
                assertEquals("新人", ((User) response.getData()).getNick());
                assertNotNull(((User) response.getData()).getId());
            } else {
                assertFalse(response.isSucceeded());
                assertNull(response.getData());
            }
        }
        assertNotNull(app.server.store.first("devices", d -> d.has("userId")));
    }

    @Test
    public void pagesAListByOffsetAndLimit() {
        Context context = RuntimeEnvironment.getApplication();
        TopicCommentListApi api = new TopicCommentListApi("530000000000000000000058", 0, 2);
        Comment[] first = api.call(context).getData();
        api.setOffset(2);
        Comment[] second = api.call(context).getData();

        assertEquals(2, first.length);
        assertEquals(1, second.length);
        assertEquals("看这张截图！", second[0].getContent());
        assertEquals("追剧达人", second[0].getOwner().getNick());
    }
}
