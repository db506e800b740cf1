/*
 * Opens the home screen's "my" tab and checks it against the account state, the entry points and
 * the promoted apps list served by AppRule's server. openTab idles past the splash and waits until
 * the promoted apps list has its three rows, so every test starts from a loaded tab. started
 * clicks a view and returns the class name of the activity the click started, read from the shadow
 * rather than launched.
 */
package tv.renvalio.android.ocher.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.data.CachedData;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.peach.moviekb.FollowedSeriesActivity;
import tv.renvalio.android.peach.moviekb.HomeActivity;
import tv.renvalio.android.peach.moviekb.LoginActivity;
import tv.renvalio.android.peach.moviekb.NotificationListActivity;
import tv.renvalio.android.peach.moviekb.PlayRecordActivity;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.UserActivity;
import tv.renvalio.android.peach.moviekb.VideoDownloadManagerActivity;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Kept so a test can pause and resume the same HomeActivity after the account changes.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity host;

    private void openTab() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        host = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the splash
        host.findViewById(R.id.TabMy).performClick();
        // The list may not exist right after the tab click, hence the null check before its rows
        // are counted.
        app.idleUntil(() -> host.findViewById(R.id.PromotedAppList) != null
                && ((ListView) host.findViewById(R.id.PromotedAppList)).getAdapter().getCount() == 3);
    }

    /**
     * Each call consumes the next started intent, so calls must follow the clicks in order.
     */
    private String started(int viewId) {
        host.findViewById(viewId).performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theHeaderFollowsTheAccount() throws Exception {
        openTab();
        // Signed out, the header shows the log-in prompt, and a tap goes to LoginActivity.
        assertEquals("点击登录", ((TextView) host.findViewById(R.id.UserNickTextView)).getText().toString());
        assertEquals(LoginActivity.class.getName(), started(R.id.UserHeader));

        app.login("影评人", "secret3");
        // The header is read again after a pause and resume, so the login made while the tab was
        // showing is picked up on resume.
        controller.pause().resume();

        assertEquals("影评人", ((TextView) host.findViewById(R.id.UserNickTextView)).getText().toString());
        host.findViewById(R.id.UserHeader).performClick();
        Intent own = shadowOf(host).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), own.getComponent().getClassName());
        // Signed in, a tap on the header opens the user's own page, with the logged-in account's
        // id as userId.
        assertEquals("52a0000000000000000000a3", own.getStringExtra("userId"));
    }

    @Test
    public void theEntriesOpenTheirScreensAndThePromotedAppsTheirPages() throws Exception {
        openTab();
        assertEquals(FollowedSeriesActivity.class.getName(), started(R.id.FollowedSeriesEntry));
        assertEquals(PlayRecordActivity.class.getName(), started(R.id.PlayRecordEntry));
        assertEquals(NotificationListActivity.class.getName(), started(R.id.NotificationEntry));
        assertEquals("nothing downloaded yet", View.GONE, host.findViewById(R.id.DownloadEntry).getVisibility());

        ListView list = (ListView) host.findViewById(R.id.PromotedAppList);
        // Row 2 may lie below the visible rows; selecting it and waiting until it is the last
        // visible row makes sure it has a child view.
        list.setSelection(2);
        app.idleUntil(() -> list.getLastVisiblePosition() == 2);
        // ListView children are only the visible rows, so the adapter position is offset by the
        // first visible one; for example, first visible 1 gives child 1.
        View app2 = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertEquals("音乐电台", ((TextView) app2.findViewById(R.id.Title)).getText().toString());
        app2.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        // A promoted app opens its page as a plain view intent with the app's URL as data.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://apps.example/2", page.getDataString());
    }

    @Test
    public void theOfflineVideosEntryShowsWhenDownloadIsEnabled() throws Exception {
        // Stores a true EnableDownload flag in DataMgr, stamped with the current time, before the
        // tab is built, so the tab finds it when it is created.
        CachedData enabled = new CachedData();
        enabled.setData(true);
        enabled.setUpdatedAt(System.currentTimeMillis());
        enabled.save(DataMgr.getInstance(), "EnableDownload");
        openTab();

        assertEquals(View.VISIBLE, host.findViewById(R.id.DownloadEntry).getVisibility());
        assertEquals(VideoDownloadManagerActivity.class.getName(), started(R.id.DownloadEntry));
    }
}
