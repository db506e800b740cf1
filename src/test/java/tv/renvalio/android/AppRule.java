package tv.renvalio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import tv.renvalio.android.data.DBOpenHelper;
import tv.renvalio.android.misc.StorageUtils;
import tv.renvalio.peterson.network.NetworkMgr;

/**
 * Each test: a fresh stand-in back end (the proxy points at it). Afterwards the app's
 * process-wide singletons and its files are cleared, so the next test's application starts anew.
 */
public class AppRule extends ExternalResource {
    private static final String[][] SINGLETONS = {
            {"tv.renvalio.android.data.DataMgr", "instance"},
            {"tv.renvalio.android.data.DBOpenHelper", "instance"},
            {"tv.renvalio.peterson.network.NetworkMgr", "instance"},
            {"tv.renvalio.android.app.AccountManager", "_instance"},
            {"tv.renvalio.android.ocher.download.VideoDownloadUtils", "basePath"},
            {"org.videolan.vlc.betav7neon.LibVLC", "instance"},
            {"org.videolan.vlc.betav7neon.EventManager", "instance"},
    };

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer().start();
    }

    @Override
    protected void after() {
        try {
            // The test's calls still under way end against its own back end.
            Field executor = NetworkMgr.class.getDeclaredField("executor");
            executor.setAccessible(true);
            ExecutorService calls = (ExecutorService) executor.get(NetworkMgr.getInstance());
            calls.shutdown();
            calls.awaitTermination(10, TimeUnit.SECONDS);
            server.stop();
            DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).close();
            // The app's files on the external storage, whose path the app fixes once per process.
            FileUtils.deleteDirectory(new File(StorageUtils.FILE_ROOT));
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
