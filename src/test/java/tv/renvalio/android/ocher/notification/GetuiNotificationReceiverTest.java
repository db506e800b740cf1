/*
 * Drives the push receiver by broadcasting intents carrying the action the receiver listens for,
 * with an integer "action" extra that chooses the kind of message. It checks the effects through
 * AppRule's server store and DataMgr settings. One test sends a client id and waits until the
 * server's record for this device carries it. The other sends two series-update payloads for one
 * series plus a payload of another type. It then checks the home screen's badge count and that
 * opening the series clears it.
 */
package tv.renvalio.android.ocher.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.api.ApiUtils;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.peach.moviekb.HomeActivity;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.SeriesActivity;

@RunWith(RobolectricTestRunner.class)
public class GetuiNotificationReceiverTest {
    @Rule
    public AppRule app = new AppRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every push uses the same broadcast action; only the extras differ between message kinds.
     */
    private void push(Intent extras) {
        context.sendBroadcast(new Intent("com.igexin.sdk.action.moviekb").putExtras(extras));
    }

    @Test
    public void aClientIdEndsOnTheServersRecordOfThisDevice() throws Exception {
        final String deviceId = ApiUtils.getDeviceId(context);

        push(new Intent().putExtra("action", 10002).putExtra("clientid", "getui-client-7"));

        // The test idles the app until the server's record keyed by this device's id holds the new
        // client id.
        app.idleUntil(() -> "getui-client-7".equals(app.server.store.get("devices", deviceId).path("clientId").asText()));
        // Still exactly one device record after the client id is sent.
        assertEquals(1, app.server.store.all("devices").size());
        assertEquals("getui-client-7", DataMgr.getInstance().getSetting("Notification.Getui.ClientId").getValue());
    }

    @Test
    public void anUpdatedSeriesBadgesTheMineTabUntilTheSeriesIsOpened() throws Exception {
        byte[] payload = "{\"type\":0,\"message\":\"52d000000000000000000011\"}".getBytes("UTF-8");
        push(new Intent().putExtra("action", 10001).putExtra("payload", payload));
        // The same series is pushed twice; the badge below still reads 1, so repeats collapse in
        // the stored set.
        push(new Intent().putExtra("action", 10001).putExtra("payload", payload));
        // Type 1 with an arbitrary message, sent to show it does not raise the count past 1.
        push(new Intent().putExtra("action", 10001).putExtra("payload", "{\"type\":1,\"message\":\"x\"}".getBytes("UTF-8")));
        app.idleUntil(() -> DataMgr.getInstance().getSetting("Notification.UpdatedSeriesList") != null);

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView badge = (TextView) home.get().findViewById(R.id.TabMyNotificationCount);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Home is paused while the series page opens and resumed after, and the badge is checked
        // once home is back in front.
        home.pause();
        Robolectric.buildActivity(SeriesActivity.class, new Intent().putExtra("seriesId", "52d000000000000000000011")).setup();
        home.resume();
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // Opening the series removed it from the stored set, leaving it empty.
        assertTrue(((Set<?>) DataMgr.getInstance().getSetting("Notification.UpdatedSeriesList").getValue()).isEmpty());
    }
}
