package tv.renvalio.android.ocher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.api.ApiUtils;
import tv.renvalio.android.data.DataMgr;

@RunWith(RobolectricTestRunner.class)
public class GetuiNotificationReceiverTest {
    @Rule
    public AppRule app = new AppRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private void push(Intent extras) {
        context.sendBroadcast(new Intent("com.igexin.sdk.action.moviekb").putExtras(extras));
    }

    @Test
    public void aClientIdEndsOnTheServersRecordOfThisDevice() throws Exception {
        final String deviceId = ApiUtils.getDeviceId(context);

        push(new Intent().putExtra("action", 10002).putExtra("clientid", "getui-client-7"));

        app.idleUntil(() -> "getui-client-7".equals(app.server.store.get("devices", deviceId).path("clientId").asText()));
        assertEquals(1, app.server.store.all("devices").size());
        assertEquals("getui-client-7", DataMgr.getInstance().getSetting("Notification.Getui.ClientId").getValue());
    }

    @Test
    public void anUpdatedSeriesPayloadIsRememberedOnce() throws Exception {
        byte[] payload = "{\"type\":0,\"message\":\"52d000000000000000000011\"}".getBytes("UTF-8");
        push(new Intent().putExtra("action", 10001).putExtra("payload", payload));
        push(new Intent().putExtra("action", 10001).putExtra("payload", payload));
        push(new Intent().putExtra("action", 10001).putExtra("payload", "{\"type\":1,\"message\":\"x\"}".getBytes("UTF-8")));
        app.idleUntil(() -> DataMgr.getInstance().getSetting("Notification.UpdatedSeriesList") != null);

        Set<?> updated = (Set<?>) DataMgr.getInstance().getSetting("Notification.UpdatedSeriesList").getValue();
        assertEquals(1, updated.size());
        assertTrue(updated.contains("52d000000000000000000011"));
    }
}
