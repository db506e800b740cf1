/*
 * Serves as a test fixture shared by the download tests. start() seeds the storage root with a
 * file, reports a Wi-Fi connection and delivers to the services gathered in StartedServices. The
 * static helpers read each task's folder and saved info JSON from the app's download folder. They
 * use it to judge completion and to compare cached section files against the bytes in a Store.
 */
package tv.renvalio.android.ocher.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;

import standin.Store;
import tv.renvalio.android.StartedServices;
import tv.renvalio.android.misc.StorageUtils;

/**
 * An install that already holds a cached video (an old mp4 in the download folder), on Wi-Fi,
 * started as the app starts it: what OcherApplication started reaches the services, so the old
 * video is imported as a finished task.
 */
public class CachedInstall {
    public static final String OLD_VIDEO = "老电影-1.mp4";
    /**
     * One set of services per fixture, so each test destroys its own in tearDown.
     */
    public final StartedServices services = new StartedServices();

    public void start() throws Exception {
        // The file is written before deliver(), because delivery is when the services import the
        // old video as a finished task.
        FileUtils.writeByteArrayToFile(new File(StorageUtils.FILE_ROOT, OLD_VIDEO), "old video".getBytes());
        StartedServices.connect(ConnectivityManager.TYPE_WIFI);
        services.deliver();
    }

    public static File taskFolder(String videoId) {
        Context context = RuntimeEnvironment.getApplication();
        return new File(VideoDownloadUtils.getDownloadFolderPath(context), videoId);
    }

    /** The task's saved info (video_info.json), or null. */
    public static JsonNode taskInfo(String videoId) throws IOException {
        File file = new File(taskFolder(videoId), VideoDownloadTask.INFO_FILE_NAME);
        return file.exists() ? new ObjectMapper().readTree(file) : null;
    }

    public static boolean isCompleted(String videoId) throws IOException {
        JsonNode info = taskInfo(videoId);
        // path() yields a missing node instead of null for an absent key, and asBoolean() on it is
        // false, so a task with no "completed" field counts as unfinished.
        return info != null && info.path("completed").asBoolean();
    }

    /** Each section file of the task holds the bytes the stand-in serves at the section's URL. */
    public static void assertCached(Store store, String videoId) throws IOException {
        // Requires the task's info file to exist; taskInfo returns null otherwise and this line
        // throws.
        JsonNode sections = taskInfo(videoId).path("sections");
        assertTrue(sections.size() > 0);
        for (JsonNode section : sections) {
            String url = section.path("url").asText();
            // The store key is the part of the section URL after the first "/@/"; for example
            // "x/@/v/s1.mp4" gives "v/s1.mp4".
            byte[] served = store.files.get(url.substring(url.indexOf("/@/") + 3));
            assertArrayEquals(served, FileUtils.readFileToByteArray(new File(taskFolder(videoId), section.path("fileName").asText())));
        }
    }
}
