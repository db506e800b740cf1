/*
 * Runs api calls on a pool of background threads and posts each non-null response to the main
 * thread, where every registered listener gets it. init must run once before getInstance returns
 * an instance; only the application context is kept, so the process-wide instance holds on to no
 * activity.
 */
package tv.renvalio.peterson.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.renvalio.peterson.api.AbsApi;
import tv.renvalio.peterson.api.ApiCallResponse;

/**
 * Runs api calls off the main thread and hands every result to every listener on the main thread;
 * each listener picks its own results by their api.
 */
public class NetworkMgr {
    public interface OnApiCallFinishedListener {
        void onApiCallFinished(ApiCallResponse<?> response);
    }

    private static NetworkMgr instance = null;

    /**
     * Later calls are ignored, so the context passed first is the one kept.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new NetworkMgr(context.getApplicationContext());
        }
    }

    /**
     * Null until init has run.
     */
    public static NetworkMgr getInstance() {
        return instance;
    }

    private final Context context;
    /**
     * At most four calls run at once; further calls wait in the executor's queue in the order they
     * were started.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<OnApiCallFinishedListener> listeners = new CopyOnWriteArrayList<OnApiCallFinishedListener>();

    private NetworkMgr(Context context) {
        this.context = context;
    }

    public void startSync(final AbsApi<?> api) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ApiCallResponse<?> response = api.call(context);
                // A call that returns null is dropped without telling any listener.
                if (response == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Goes over a copy: a listener may add or remove listeners while it is told.
                        for (OnApiCallFinishedListener listener : listeners) {
                            listener.onApiCallFinished(response);
                        }
                    }
                });
            }
        });
    }

    public void addOnApiCallFinishedListener(OnApiCallFinishedListener listener) {
        // Adding the same listener twice has no effect, so it still gets each response once.
        listeners.addIfAbsent(listener);
    }

    public void removeOnApiCallFinishedListener(OnApiCallFinishedListener listener) {
        listeners.remove(listener);
    }
}
