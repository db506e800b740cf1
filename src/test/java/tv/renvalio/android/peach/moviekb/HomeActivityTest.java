/*
 * Starts HomeActivity the way a launcher would and checks four things: the splash-to-tabs switch,
 * the seriesId extra, the menu key, and the "mine" tab badge. The badge is driven by a stored
 * setting. Timed UI steps are moved forward with the main looper's shadow clock, while server-side
 * effects are waited for with AppRule.idleUntil.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.Setting;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Builds an explicit MAIN/LAUNCHER intent that names the app package and HomeActivity, so the
     * activity sees the same action and category as a real launcher start. It is public and static
     * so other tests can reuse it.
     */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("tv.renvalio.android.peach.moviekb", HomeActivity.class.getName());
    }

    @Test
    public void startsFromTheLauncherWithThreeTabsAfterTheSplash() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcherIntent()).setup().get();
        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.main_view_container);
        // Child 0 of the switcher is the splash and child 1 is the tabbed main view.
        assertEquals("splash first", 0, switcher.getDisplayedChild());

        // Moves the paused main-looper clock forward 3 seconds so the delayed switch away from the
        // splash runs. The test therefore needs the splash delay to be 3 seconds or less.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, switcher.getDisplayedChild());
        assertTrue(activity.findViewById(R.id.TabList).isSelected());
        assertTrue(activity.findViewById(R.id.TabMy).isShown());
        assertTrue(activity.findViewById(R.id.TabSearch).isShown());
        assertTrue("the home tab's pager", activity.findViewById(R.id.HomePager).isShown());
        // Startup also writes a uniqueCounters record keyed DeviceIdNotAchievable to the server
        // store. That call is asynchronous, so the test waits for it.
        app.idleUntil(() -> app.server.store.first("uniqueCounters", c -> "DeviceIdNotAchievable".equals(c.path("key").asText())) != null);
    }

    @Test
    public void menuOpensSettingsAndASeriesIdExtraOpensTheSeries() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                launcherIntent().putExtra("seriesId", "52d000000000000000000011")).setup().get();
        // The seriesId extra makes HomeActivity start SeriesActivity during setup. The id is
        // passed on as a plain string extra.
        Intent series = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("52d000000000000000000011", series.getStringExtra("seriesId"));

        // Calls onKeyDown directly, so no focused view can consume the menu key first.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mineBadgeCountsTheUpdatedSeriesUntilMineIsOpened() {
        Set<String> updated = new HashSet<String>();
        // 150 distinct names, well above the 99 that the badge can show.
        for (int i = 0; i < 150; i++) updated.add("series" + i);
        DataMgr.getInstance().updateSetting(new Setting("Notification.UpdatedSeriesList", updated));

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcherIntent()).setup().get();
        TextView badge = (TextView) activity.findViewById(R.id.TabMyNotificationCount);
        // Any count above 99 is shown as "99+", so 150 appears as "99+".
        assertEquals("99+", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        activity.findViewById(R.id.TabMy).performClick();
        // Opening the tab hides the badge with INVISIBLE, not GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertTrue(activity.findViewById(R.id.TabMy).isSelected());
    }
}
