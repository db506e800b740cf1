// Stand-in for libvlc's Android EventManager (a native library, not rebuilt here): the handlers that
// receive the player's events, each as a Message whose Bundle holds the event code under "event".
package org.videolan.vlc.betav7neon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventManager {
    // libvlc_event_e codes of the media player events the stand-in player sends
    public static final int MediaPlayerBuffering = 0x103;
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;

    private static EventManager instance;
    private final ArrayList<Handler> handlers = new ArrayList<Handler>();

    public static synchronized EventManager getInstance() {
        if (instance == null) instance = new EventManager();
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) handlers.add(handler);
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** Sends the event to every handler. */
    public synchronized void callback(int event) {
        for (Handler handler : handlers) {
            Bundle bundle = new Bundle();
            bundle.putInt("event", event);
            Message msg = Message.obtain();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}
