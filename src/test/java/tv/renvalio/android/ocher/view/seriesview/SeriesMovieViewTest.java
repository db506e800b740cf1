/*
 * Runs the download flow from a movie's series page end to end. CachedInstall.start prepares an
 * install that holds an older cached video on Wi-Fi. The page's download button raises a
 * confirmation naming the source, and accepting it starts a task. The test drives that task by
 * delivering to the started services until the video's saved info says completed. The section
 * files are then compared with the bytes the server store holds, and a second click shows the
 * already-exists toast.
 */
package tv.renvalio.android.ocher.view.seriesview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.ocher.download.CachedInstall;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.SeriesActivity;

@RunWith(RobolectricTestRunner.class)
public class SeriesMovieViewTest {
    private static final String MOVIE = "52d00000000000000000002d"; // 银翼迷城, 优酷
    private static final String MOVIE_VIDEO = "52e00000000000000000002f"; // 正片, three sections
    @Rule
    public AppRule app = new AppRule();
    private final CachedInstall install = new CachedInstall();
    /**
     * Kept so tearDown can destroy whichever activity a test built.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        // The activity is destroyed first, then the services started by CachedInstall, and a test
        // that built no activity skips the first step.
        if (controller != null) controller.destroy();
        install.services.destroy();
    }

    @Test
    public void cachesTheMovieFromItsSeriesPage() throws Exception {
        install.start();
        Context context = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(SeriesActivity.class,
                new Intent(context, SeriesActivity.class).putExtra("seriesId", MOVIE)).setup();
        View download = controller.get().findViewById(R.id.DownloadButton);
        assertEquals(View.VISIBLE, download.getVisibility()); // the install holds a cached video
        // The button is only clicked once the page's main content shows the loaded series.
        app.idleUntil(() -> controller.get().findViewById(R.id.Main).getVisibility() == View.VISIBLE); // the series is there
        download.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("即将离线优酷的视频", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before the polling starts.
        shadowOf(Looper.getMainLooper()).idle();

        app.idleUntil(() -> {
            // Each poll delivers to the services again before checking the task's saved info.
            install.services.deliver();
            return CachedInstall.isCompleted(MOVIE_VIDEO);
        });
        CachedInstall.assertCached(app.server.store, MOVIE_VIDEO);

        // With the task already recorded, a second click only raises the toast instead of a new
        // task.
        download.performClick();
        assertEquals("离线任务已存在，请到离线管理中查看:)", ShadowToast.getTextOfLatestToast());
    }
}
