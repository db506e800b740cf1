/*
 * Drives the download manager screen together with VideoDownloadService and HHDownloadService
 * under Robolectric, and reads each task's state from the Info text of its row. Tasks are added by
 * starting VideoDownloadService, and started services run only when a test calls
 * install.services.deliver(), so each test decides when queued work happens. While a test holds
 * the monitor of app.server.store the server does not answer, so a transfer stays at a state the
 * test wants to see. The test also registers itself on EventBus to collect the HashMap replies
 * that the services post.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.app.VideoPlayerActivity;
import tv.renvalio.android.ocher.download.CachedInstall;
import tv.renvalio.android.ocher.download.VideoDownloadMessage;
import tv.renvalio.android.ocher.download.VideoDownloadMessage.VideoDownloadProgress;
import tv.renvalio.android.ocher.download.VideoDownloadService;
import tv.renvalio.android.ocher.widget.DownloadingAdapter;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadManagerActivityTest {
    /**
     * Three episodes of one series: the delete test needs a third so that one task waits while two
     * run.
     */
    private static final String EPISODE_1 = "52e000000000000000000013";
    private static final String EPISODE_2 = "52e000000000000000000014";
    private static final String EPISODE_3 = "52e000000000000000000015";
    @Rule
    public AppRule app = new AppRule();
    /**
     * Started in setUp before the activity is built; its services field holds the started
     * services, and it turns queued intents into service work.
     */
    private final CachedInstall install = new CachedInstall();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, because replies may be added from whatever thread posts them while the pause
     * test loops over the list.
     */
    private final List<HashMap<String, Object>> downloadReplies = new CopyOnWriteArrayList<HashMap<String, Object>>();
    private ActivityController<? extends Activity> controller;
    private ListView list;

    /**
     * EventBus calls this for every HashMap posted while the test is registered, including the
     * download service's replies.
     */
    public void onEvent(HashMap<String, Object> reply) {
        downloadReplies.add(reply);
    }

    @Before
    public void setUp() throws Exception {
        install.start();
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(VideoDownloadManagerActivity.class).setup();
        list = (ListView) controller.get().findViewById(R.id.List);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // Null when a test has already torn down (the play test does this), so destruction is not
        // repeated.
        if (controller == null) return;
        controller.destroy();
        // Intents still queued by the destroyed screen reach the services before the services
        // themselves are destroyed.
        install.services.deliver();
        install.services.destroy();
    }

    /** An episode of 星河长歌 added as the selection screens add it (AddDownloadTaskUtils). */
    private void add(String videoId, int number) {
        // This only queues the start; nothing runs until deliver() is called, so callers follow it
        // with awaitSectionAdded or awaitInfo.
        context.startService(new Intent(context, VideoDownloadService.class).putExtra("type", 2)
                .putExtra("seriesId", "52d000000000000000000011").putExtra("videoId", videoId)
                .putExtra("seriesName", "星河长歌").putExtra("title", "第" + number + "集")
                .putExtra("videoPageUrl", "http://v.youku.example/show/0011_" + number + ".html"));
    }

    /**
     * Looks the id up in the adapter's data, not among the on-screen rows; -1 when no task has
     * that id.
     */
    private int position(String videoId) {
        List<VideoDownloadProgress> data = ((DownloadingAdapter) list.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getVideoId().equals(videoId)) return i;
        }
        return -1;
    }

    /** The task imported from the old video file. */
    private String oldVideoId() {
        for (VideoDownloadProgress progress : ((DownloadingAdapter) list.getAdapter()).getData()) {
            if ("老电影".equals(progress.getTitle())) return progress.getVideoId();
        }
        return null;
    }

    /** The row on screen, or null. */
    private View row(String videoId) {
        int position = position(videoId);
        // Maps the adapter position to a child index; getChildAt also gives null when the row is
        // scrolled off screen.
        return position == -1 ? null : list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String info(String videoId) {
        View row = row(videoId);
        // An empty string for a row that is not shown, so contains() checks keep polling instead
        // of throwing.
        return row == null ? "" : ((TextView) row.findViewById(R.id.Info)).getText().toString();
    }

    private void tap(String videoId) {
        // The item id is not used by the screen's click path as tested; deliver() then runs
        // whatever command the click started.
        list.performItemClick(row(videoId), position(videoId), 0);
        install.services.deliver();
    }

    /**
     * Each poll delivers queued service work, lets the main looper run for 20 ms so rows rebind,
     * and then reads the row. For example, awaitInfo(EPISODE_1, "离线完成") returns on the first poll
     * where that row's text contains it.
     */
    private void awaitInfo(final String videoId, final String text) throws Exception {
        app.idleUntil(() -> {
            install.services.deliver();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a layout pass
            return info(videoId).contains(text);
        });
    }

    /** Waits until the download service has been asked to fetch a section, without delivering it. */
    private void awaitSectionAdded() throws Exception {
        // peekNextStartedService leaves the intent queued, so the fetch (the same type 6 request
        // that HHDownloadServiceTest.add sends) waits until the caller delivers it; any other
        // queued intent is delivered and the check runs again.
        app.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            if (next != null && next.getIntExtra("type", -1) == 6 && next.getComponent().getClassName().endsWith("HHDownloadService")) {
                return true;
            }
            install.services.deliver();
            return false;
        });
    }

    @Test
    public void pausesADownloadAndResumesItUntilItFinishes() throws Exception {
        add(EPISODE_1, 1);
        awaitSectionAdded();
        // The transfer cannot get an answer until this block ends, so the row stays at 0% long
        // enough to tap it.
        synchronized (app.server.store) { // the stand-in answers nothing meanwhile: the transfer waits
            install.services.deliver();
            awaitInfo(EPISODE_1, "正在离线 0%");
            tap(EPISODE_1);
            // Asserted right after the tap with no waiting, so the row must change during the
            // click and the delivery that follows.
            assertEquals("任务暂停 0%", info(EPISODE_1));
        }
        awaitInfo(EPISODE_1, "任务暂停");
        // The service's own reply must also report the pause, not just the row.
        app.idleUntil(() -> {
            for (HashMap<String, Object> reply : downloadReplies) {
                if (Boolean.TRUE.equals(reply.get("is_paused"))) return true;
            }
            return false;
        });
        // The server answers again now, yet no completed file exists because the task is paused.
        assertFalse(CachedInstall.isCompleted(EPISODE_1));

        tap(EPISODE_1);
        // The second tap resumes the task, and the row shows it running at 0% at once.
        assertEquals("正在离线 0%", info(EPISODE_1));
        awaitInfo(EPISODE_1, "离线完成");
        CachedInstall.assertCached(app.server.store, EPISODE_1);
    }

    @Test
    public void retriesASectionWhoseStreamIsGoneWithAFreshUrl() throws Exception {
        add(EPISODE_1, 1);
        awaitSectionAdded();
        synchronized (app.server.store) { // the media host no longer serves the url handed out (quality 1)
            ((ObjectNode) app.server.store.get("videos", EPISODE_1)).putArray("qualities").add(2);
        }
        install.services.deliver();
        // Unlike awaitInfo this poll never delivers, so the retry text is seen before the new
        // fetch runs.
        app.idleUntil(() -> { // the fresh url's fetch is not yet delivered
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return info(EPISODE_1).contains("正在重试");
        });
        awaitInfo(EPISODE_1, "离线完成");
        CachedInstall.assertCached(app.server.store, EPISODE_1);
    }

    @Test
    public void deletingARunningTaskRemovesItsFolderAndFreesItsSlot() throws Exception {
        synchronized (app.server.store) { // the two running tasks wait for the stand-in
            add(EPISODE_1, 1);
            add(EPISODE_2, 2);
            add(EPISODE_3, 3);
            awaitInfo(EPISODE_2, "正在离线");
            awaitInfo(EPISODE_3, "等待离线");
            // After the edit button, tapping a task opens a confirmation dialog instead of pausing
            // it; the positive button deletes the task.
            controller.get().findViewById(R.id.play_record_edit).performClick();
            tap(EPISODE_1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the main-thread work that the dialog's click posted before delivering the
            // delete to the service.
            shadowOf(Looper.getMainLooper()).idle();
            install.services.deliver();
            // The folder is gone while the store is still locked, so removal does not wait for the
            // stalled transfer.
            assertFalse(CachedInstall.taskFolder(EPISODE_1).exists());
            awaitInfo(EPISODE_3, "正在离线"); // in the slot the deleted one gave up
        }
        app.idleUntil(() -> {
            install.services.deliver();
            return CachedInstall.isCompleted(EPISODE_2) && CachedInstall.isCompleted(EPISODE_3);
        });
        // Checked again after the other tasks finish, to show the deleted task's folder did not
        // come back.
        assertFalse(CachedInstall.taskFolder(EPISODE_1).exists());
    }

    @Test
    public void aClosedManagerStopsAndStartsAgainForTheNextTask() throws Exception {
        // The command that the test name calls closing the manager; it has no task id.
        context.startService(new Intent(context, VideoDownloadService.class).putExtra("type", 3));
        install.services.deliver();
        // Reads the private mDownloadManager thread by reflection. The thread must end within 5000
        // ms, and a task added afterwards must still finish, so the service starts a new manager.
        Field manager = VideoDownloadService.class.getDeclaredField("mDownloadManager");
        manager.setAccessible(true);
        Thread thread = (Thread) manager.get(install.services.get(VideoDownloadService.class));
        thread.join(5000);
        assertFalse(thread.isAlive());
        add(EPISODE_1, 1);
        awaitInfo(EPISODE_1, "离线完成");
    }

    @Test
    public void playsAFinishedVideoWithItsFilesAndVideoId() throws Exception {
        // The task imported from the old video file appears only after the services have run, so
        // the test waits for its row data.
        app.idleUntil(() -> {
            install.services.deliver();
            return oldVideoId() != null;
        });
        String videoId = oldVideoId();
        awaitInfo(videoId, "离线完成");
        tap(videoId);
        Intent play = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(videoId, play.getStringExtra("videoId"));
        // Exactly one play uri, a file uri whose contents are the old video's bytes.
        String[] uris = play.getStringArrayExtra("videoPlayUris");
        assertEquals(1, uris.length);
        assertArrayEquals("old video".getBytes(), FileUtils.readFileToByteArray(new File(Uri.parse(uris[0]).getPath())));
        // Tears down here and nulls controller so @After skips it. No VideoDownloadMessage
        // subscriber may then remain; the test itself subscribes only to HashMap.
        tearDown(); // the screen and the services gone, nothing of theirs stays on the bus
        controller = null;
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(VideoDownloadMessage.class));
    }
}
