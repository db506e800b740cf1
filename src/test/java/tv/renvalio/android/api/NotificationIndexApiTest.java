package tv.renvalio.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.data.Notification;

@RunWith(RobolectricTestRunner.class)
public class NotificationIndexApiTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void theMarkAsReadListGivesEachUnreadNotificationOnce() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2, new NotificationIndexApi().call(context).getData().length);
        assertEquals(0, new NotificationIndexApi().call(context).getData().length);

        NotificationIndexApi all = new NotificationIndexApi();
        all.setNeedMarkAsRead(false);
        Notification[] read = all.call(context).getData();
        assertEquals(2, read.length);
        assertTrue(read[0].isRead() && read[1].isRead());
    }
}
