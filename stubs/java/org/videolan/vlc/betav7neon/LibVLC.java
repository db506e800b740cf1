// Stand-in for libvlc's Android player (a native library, not rebuilt here): a player on a clock.
// readMedia opens the media (an http URL or a file) and reads its length from the stand-in media
// header, the line "STANDIN-MEDIA seconds=<n>" that the stand-in media host puts at the start of
// every section; then the clock runs (android.os.SystemClock) while playing, and EndReached comes
// when it reaches the length. Events go out through EventManager as libvlc sends them; once a media
// is open, an attached player is told the video size through its setSurfaceSize(w, h, sarNum,
// sarDen), which the native library calls by name.
package org.videolan.vlc.betav7neon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class LibVLC {
    private static final String TAG = "LibVLC";
    private static final String HEADER = "STANDIN-MEDIA seconds=";
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;

    private static LibVLC instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            time = length;
            playing = false;
            EventManager.getInstance().callback(EventManager.MediaPlayerEndReached);
        }
    };
    private String mrl;
    private long length;
    /** The clock: time (ms) at startedAt (uptime ms). */
    private long time;
    private long startedAt;
    private boolean playing;
    private Object player;

    public static synchronized LibVLC getInstance(Context context) throws LibVlcException {
        if (instance == null) instance = new LibVLC();
        return instance;
    }

    /** Whether to decode through the hardware (OMX); the stand-in has no decoder to choose. */
    public static boolean useIOMX(Context context) throws LibVlcException {
        return false;
    }

    /** Opens the media and plays it from its start. */
    public void readMedia(String mrl, boolean noVideo) {
        handler.removeCallbacks(endReached);
        playing = false;
        this.mrl = mrl;
        try {
            length = readSeconds(mrl) * 1000;
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + mrl + ": " + e);
            this.mrl = null;
            length = 0;
            EventManager.getInstance().callback(EventManager.MediaPlayerEncounteredError);
            return;
        }
        time = 0;
        EventManager.getInstance().callback(EventManager.MediaPlayerBuffering);
        play();
        sendSurfaceSize();
    }

    public void play() {
        if (mrl == null || playing || time >= length) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(endReached, length - time);
        EventManager.getInstance().callback(EventManager.MediaPlayerPlaying);
    }

    public void pause() {
        if (!playing) return;
        time = getTime();
        playing = false;
        handler.removeCallbacks(endReached);
        EventManager.getInstance().callback(EventManager.MediaPlayerPaused);
    }

    public void stop() {
        time = getTime();
        playing = false;
        handler.removeCallbacks(endReached);
        EventManager.getInstance().callback(EventManager.MediaPlayerStopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        return playing ? Math.min(length, time + SystemClock.uptimeMillis() - startedAt) : time;
    }

    public long getLength() {
        return length;
    }

    /** The time as a fraction of the length, 0 to 1. */
    public float getPosition() {
        return length > 0 ? (float) getTime() / length : 0f;
    }

    public void setTime(long time) {
        this.time = Math.max(0, Math.min(length, time));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(endReached);
            handler.postDelayed(endReached, length - this.time);
        }
    }

    public void setPosition(float position) {
        setTime((long) (position * length));
    }

    public void attachSurface(Surface surface, Object player, int width, int height) {
        this.player = player;
        sendSurfaceSize();
    }

    public void detachSurface() {
        player = null;
    }

    private void sendSurfaceSize() {
        if (player == null || mrl == null) return;
        try {
            player.getClass().getMethod("setSurfaceSize", int.class, int.class, int.class, int.class)
                    .invoke(player, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "no setSurfaceSize on " + player, e);
        }
    }

    /** The seconds of the stand-in media header at the start of the media. */
    private static long readSeconds(String mrl) throws IOException {
        InputStream in;
        if (mrl.startsWith("http://") || mrl.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(mrl).openConnection();
            connection.setRequestProperty("Range", "bytes=0-63");
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(mrl.startsWith("file:") ? new File(URI.create(mrl)) : new File(mrl));
        }
        try {
            StringBuilder line = new StringBuilder();
            for (int c; line.length() < 64 && (c = in.read()) != -1 && c != '\n'; ) line.append((char) c);
            if (!line.toString().startsWith(HEADER)) throw new IOException("not a stand-in media");
            return Long.parseLong(line.substring(HEADER.length()).trim());
        } catch (NumberFormatException e) {
            throw new IOException("bad stand-in media header");
        } finally {
            in.close();
        }
    }
}
