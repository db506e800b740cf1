/*
 * A JUnit rule that starts a fresh server before each test and, after it, lets NetworkMgr's
 * pending calls end, stops the server and resets the app's process-wide state. idleUntil and
 * idleUntilCallsEnd drive the Robolectric main looper while the app's calls run on real background
 * threads. calls reaches NetworkMgr's private executor by reflection, so anything using it needs
 * NetworkMgr to have been initialised.
 */
package tv.renvalio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import tv.renvalio.android.api.LoginApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.data.DBOpenHelper;
import tv.renvalio.android.misc.StorageUtils;
import tv.renvalio.peterson.network.NetworkMgr;

/**
 * Each test: a fresh stand-in back end (the proxy points at it). Afterwards the app's
 * process-wide singletons and its files are cleared, so the next test's application starts anew.
 */
public class AppRule extends ExternalResource {
    /**
     * Pairs of class name and static field that after sets to null by reflection; both are looked
     * up by name, so a renamed class or field makes after throw.
     */
    private static final String[][] SINGLETONS = {
            {"tv.renvalio.android.data.DataMgr", "instance"},
            {"tv.renvalio.android.data.DBOpenHelper", "instance"},
            {"tv.renvalio.peterson.network.NetworkMgr", "instance"},
            {"tv.renvalio.android.app.AccountManager", "_instance"},
            {"tv.renvalio.android.ocher.download.VideoDownloadUtils", "basePath"},
            {"org.videolan.vlc.betav7neon.LibVLC", "instance"},
            {"org.videolan.vlc.betav7neon.EventManager", "instance"},
            {"de.greenrobot.event.EventBus", "defaultInstance"},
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
            ThreadPoolExecutor calls = calls();
            calls.shutdown();
            // The executor is shut down for good here; that is why NetworkMgr's instance is reset
            // below, so the next test gets a new pool.
            calls.awaitTermination(10, TimeUnit.SECONDS);
            server.stop();
            DBOpenHelper.getInstance(RuntimeEnvironment.getApplication()).close();
            // The app's files on the external storage, whose path the app fixes once per process.
            FileUtils.deleteDirectory(new File(StorageUtils.FILE_ROOT));
            // Reset last, after the steps above have used NetworkMgr and DBOpenHelper through
            // their instances.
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
        // Idles at least once before the first check; the 10 ms sleep lets background threads
        // progress between passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the calls started so far, and those their answers start, are answered. */
    public void idleUntilCallsEnd() throws Exception {
        ThreadPoolExecutor calls = calls();
        // For a fixed pool this is its thread count, 4 for NetworkMgr, so the barrier below has 5
        // parties with the test thread.
        int threads = calls.getMaximumPoolSize();
        idleUntil(() -> {
            // Once every thread of NetworkMgr waits here, the calls queued before have ended.
            CyclicBarrier free = new CyclicBarrier(threads + 1);
            for (int i = 0; i < threads; i++) {
                calls.execute(() -> {
                    try {
                        free.await();
                    } catch (Exception e) {
                        // the test timed out
                    }
                });
            }
            // A pool thread still busy after 10 s makes await throw, which ends the wait with an
            // exception.
            free.await(10, TimeUnit.SECONDS);
            // Responses those calls posted make the looper busy again, so the loop idles it and
            // waits once more, which also covers calls that listeners started.
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Logs the user in, as LoginActivity does with the answer of the login. */
    public void login(String nick, String password) {
        // Runs the login call directly on the test thread, not through NetworkMgr.
        AccountManager.getInstance().login(new LoginApi(nick, password).call(RuntimeEnvironment.getApplication()).getData());
    }

    private static ThreadPoolExecutor calls() throws Exception {
        Field executor = NetworkMgr.class.getDeclaredField("executor");
        executor.setAccessible(true);
        return (ThreadPoolExecutor) executor.get(NetworkMgr.getInstance());
    }
}
