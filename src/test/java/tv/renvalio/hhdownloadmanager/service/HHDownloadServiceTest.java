/*
 * Sends command intents (a type plus a task id) straight to HHDownloadService and checks the
 * HashMap replies it posts on EventBus and the files it writes under
 * StorageUtils.FILE_ROOT/videos. Every task fetches the same url, which the test server answers
 * with one 100000-byte array. Each command is queued with startService and runs when
 * StartedServices.deliver() is called. The network type is set through StartedServices.connect
 * before commands run.
 */
package tv.renvalio.hhdownloadmanager.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.StartedServices;
import tv.renvalio.android.misc.StorageUtils;
import tv.renvalio.android.ocher.download.VideoDownloadUtils;

@RunWith(RobolectricTestRunner.class)
public class HHDownloadServiceTest {
    @Rule
    public AppRule app = new AppRule();
    private final StartedServices services = new StartedServices();
    private final List<HashMap<String, Object>> replies = new CopyOnWriteArrayList<HashMap<String, Object>>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final File root = new File(StorageUtils.FILE_ROOT, "videos/");
    /**
     * Its length, 100000, is the total_size and total_download_size the replies must report.
     */
    private final byte[] bytes = new byte[100000];

    public void onEvent(HashMap<String, Object> reply) {
        replies.add(reply);
    }

    @Before
    public void setUp() throws Exception {
        root.mkdirs();
        // A fixed seed, so every run serves the same bytes.
        new Random(7).nextBytes(bytes);
        // The key is the tail of the url that add() hands to the service.
        app.server.store.files.put("video/52e000000000000000000013/1/0", bytes); // served by the media host
        EventBus.getDefault().register(this);
        // Wi-Fi by default; tests that need mobile data call connect again before adding tasks.
        StartedServices.connect(ConnectivityManager.TYPE_WIFI);
        // Runs the service starts queued during app startup, so they do not mix with the test's
        // own commands.
        services.deliver(); // what OcherApplication started
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        services.destroy();
    }

    /**
     * The id may be null, as in the settings command of the Wi-Fi test.
     */
    private Intent command(int type, String id) {
        return new Intent(context, HHDownloadService.class).putExtra("type", type).putExtra("id", id);
    }

    private void send(Intent intent) throws Exception {
        context.startService(intent);
        services.deliver();
    }

    private void add(String id, String fileName) throws Exception {
        // The path is given with a trailing slash. Each task's file ends up holding exactly bytes.
        send(command(6, id).putExtra("path", root.getPath() + "/").putExtra("file_name", fileName)
                .putExtra("url", "http://media.example/@/video/52e000000000000000000013/1/0"));
    }

    /**
     * Keeps the last matching reply, so for progress replies the latest one wins; null when none
     * matched.
     */
    private HashMap<String, Object> reply(int type, String id) {
        HashMap<String, Object> found = null;
        for (HashMap<String, Object> reply : replies) {
            if (reply.get("type").equals(type) && id.equals(reply.get("id"))) {
                found = reply;
            }
        }
        return found;
    }

    /**
     * Polls by delivering service work until a reply of this type and id exists, then returns the
     * latest one.
     */
    private HashMap<String, Object> awaitReply(final int type, final String id) throws Exception {
        app.idleUntil(() -> {
            services.deliver();
            return reply(type, id) != null;
        });
        return reply(type, id);
    }

    @Test
    public void addDownloadsTheFileAndContinuesAPartlyDownloadedOne() throws Exception {
        add("a", "1.mp4");
        awaitReply(1, "a");
        assertArrayEquals(bytes, FileUtils.readFileToByteArray(new File(root, "1.mp4")));
        // The last type 0 reply for "a" shows a task that is not paused and has fetched all 100000
        // bytes.
        HashMap<String, Object> process = reply(0, "a");
        assertEquals(Boolean.FALSE, process.get("is_paused"));
        assertEquals(Integer.valueOf(0), process.get("status"));
        assertEquals(Long.valueOf(100000), process.get("total_size"));
        assertEquals(Long.valueOf(100000), process.get("total_download_size"));

        // a file already partly there is continued from its end
        FileUtils.writeByteArrayToFile(new File(root, "2.mp4"), Arrays.copyOf(bytes, 30000));
        // With 30000 bytes already on disk, only 100000 − 30000 = 70000 bytes are fetched, while
        // the total still counts the whole 100000.
        add("b", "2.mp4");
        awaitReply(1, "b");
        assertArrayEquals(bytes, FileUtils.readFileToByteArray(new File(root, "2.mp4")));
        process = reply(0, "b");
        assertEquals(Long.valueOf(70000), process.get("download_size"));
        assertEquals(Long.valueOf(100000), process.get("total_download_size"));
    }

    @Test
    public void continuingAnUnknownOrCancelledTaskAnswersEmptyTask() throws Exception {
        // Continuing an id the service never saw is answered with a type 11 error reply.
        send(command(5, "unknown"));
        assertEquals("error_continue_empty_task", awaitReply(11, "unknown").get("error_message"));

        // On mobile data the task is held (see the Wi-Fi test), so "c" is still unfinished when it
        // is cancelled.
        StartedServices.connect(ConnectivityManager.TYPE_MOBILE);
        add("c", "1.mp4");
        send(command(4, "c"));
        awaitReply(4, "c");
        send(command(5, "c"));
        assertEquals("error_continue_empty_task", awaitReply(11, "c").get("error_message"));
    }

    @Test
    public void wifiOnlyHoldsDownloadsOnMobileDataUntilAllowed() throws Exception {
        StartedServices.connect(ConnectivityManager.TYPE_MOBILE);
        add("w1", "1.mp4");
        add("w2", "2.mp4");
        // On mobile data w1 is held with status 1 and writes no file, while w2 is paused by
        // command 3.
        assertEquals(Integer.valueOf(1), awaitReply(0, "w1").get("status"));
        send(command(3, "w2"));
        assertEquals(Boolean.TRUE, awaitReply(0, "w2").get("is_paused"));
        assertFalse(new File(root, "1.mp4").exists());

        // mobile data allowed (SettingsActivity): the held one goes on, the paused one waits
        send(command(12, null).putExtra("is_wifi_only", false));
        awaitReply(1, "w1");
        assertArrayEquals(bytes, FileUtils.readFileToByteArray(new File(root, "1.mp4")));
        assertFalse(new File(root, "2.mp4").exists());
        send(command(5, "w2"));
        awaitReply(1, "w2");
        assertArrayEquals(bytes, FileUtils.readFileToByteArray(new File(root, "2.mp4")));
    }

    @Test
    public void aNewDownloadFolderGetsTheFiles() throws Exception {
        FileUtils.writeByteArrayToFile(new File(root, "1.mp4"), bytes);
        String newRoot = new File(context.getFilesDir(), "downloads").getPath() + "/";

        // The move happens in a service that setBasePath starts, so nothing moves until deliver()
        // runs it. Afterwards the file sits under newRoot/videos/ and the old folder is gone.
        VideoDownloadUtils.setBasePath(newRoot, context);
        services.deliver();

        assertArrayEquals(bytes, FileUtils.readFileToByteArray(new File(newRoot, "videos/1.mp4")));
        assertFalse(root.exists());
    }
}
