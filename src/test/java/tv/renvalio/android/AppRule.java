package tv.renvalio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import tv.renvalio.android.data.DBOpenHelper;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.peterson.network.NetworkMgr;

/**
 * Each test: a fresh stand-in back end (the proxy points at it). Afterwards the app's
 * process-wide singletons are cleared, so the next test's application starts them anew.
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
        // What OcherApplication does first (no-ops when it already has).
        DataMgr.init(RuntimeEnvironment.getApplication());
        NetworkMgr.init(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        server.stop();
        DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                // not in the build yet
            }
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
