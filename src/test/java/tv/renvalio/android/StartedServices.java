/*
 * Keeps one ServiceController per service class name, created on first delivery, and feeds it the
 * intents the application recorded from startService. deliver drains them in order; get and
 * destroy then reach those instances, and connect sets the network that ConnectivityManager
 * reports as active.
 */
package tv.renvalio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What Android does with startService, which Robolectric only records: each started intent
 * reaches onStartCommand of the one instance of its service (created on first use), on the main
 * thread. Call deliver() on the test (main) thread, e.g. inside AppRule.idleUntil.
 */
public class StartedServices {
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
    private int startId = 0;

    /** Delivers every intent started so far, in order; true when there was one. */
    @SuppressWarnings("unchecked")
    public boolean deliver() {
        boolean delivered = false;
        // Drains the recorded starts, so an intent is never delivered twice; starts made by
        // services during delivery are picked up by the same loop.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    // Created but not yet started, once per class; later intents go to this same
                    // instance.
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            // startId counts up from 1 across all services and is not reset by destroy.
            controller.withIntent(intent).startCommand(0, ++startId);
            delivered = true;
        }
        return delivered;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = services.get(serviceClass.getName());
        // Null for a service that no intent has reached yet.
        return controller == null ? null : (T) controller.get();
    }

    /** The phone's connection, e.g. ConnectivityManager.TYPE_WIFI (Robolectric starts on mobile data). */
    public static void connect(int networkType) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected, subtype 0 and available, so isNetworkAvailable is true and isWifiConnected
        // follows the type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
    }

    public void destroy() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        // Destroyed in first-start order; the cleared map makes the next delivery create new
        // instances.
        services.clear();
    }
}
