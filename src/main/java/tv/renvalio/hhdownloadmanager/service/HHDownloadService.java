/*
 * Runs downloads as a started service. onStartCommand turns each command into a change of the
 * shared state (the map of known tasks, the waiting queue and the running list), then calls
 * startWaitingTasks. That call moves waiting tasks to running, one new thread each, while the
 * network is allowed and there is room. Each thread runs download, which calls transfer (connect
 * follows redirects itself). Afterwards, under the service's lock, download drops the task from
 * running and then reports it, queues it again or finishes it. The shared lists are only touched
 * while synchronized on the service, while the transfer loop polls each task's paused and
 * interrupt flags without the lock.
 */
package tv.renvalio.hhdownloadmanager.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import tv.renvalio.hhdownloadmanager.constant.IntentKeyConstants;
import tv.renvalio.hhdownloadmanager.constant.IntentKeyConstants.Types;
import tv.renvalio.hhdownloadmanager.data.HHDownloadTaskInfo;
import tv.renvalio.hhdownloadmanager.error.NoMemoryException;
import tv.renvalio.hhdownloadmanager.error.TooManyRedirecException;
import tv.renvalio.peterson.network.NetworkUtils;

/**
 * Downloads files over HTTP, at most max_download_thread_count at once. Commands are started
 * intents whose int "type" is one of IntentKeyConstants.Types; replies are HashMaps posted on the
 * EventBus with the "type" and the task's "id". A file already partly on disk is continued from
 * its end (HTTP Range). With Wi-Fi only set, nothing is transferred off Wi-Fi: the tasks wait with
 * status STATUS_ERROR_NETWORK and go on once allowed.
 */
public class HHDownloadService extends Service {
    /**
     * connect makes at most this many redirect hops, which is six requests in all.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 20 * 1000;
    /**
     * The least time in milliseconds between progress posts and network checks during a transfer.
     */
    private static final long PROCESS_INTERVAL = 500;

    /**
     * Every task not yet complete or cancelled, including paused and failed ones, so that CONTINUE
     * can still find them.
     */
    private final Map<String, HHDownloadTaskInfo> tasks = new HashMap<String, HHDownloadTaskInfo>();
    /**
     * First in, first out, except that download puts a task stopped off the network back at the
     * front.
     */
    private final LinkedList<HHDownloadTaskInfo> waitingTasks = new LinkedList<HHDownloadTaskInfo>();
    /**
     * New tasks are started only while this holds fewer than maxDownloadThreadCount.
     */
    private final List<HHDownloadTaskInfo> runningTasks = new ArrayList<HHDownloadTaskInfo>();
    /**
     * Stays at 1 until a START command gives a count.
     */
    private int maxDownloadThreadCount = 1;
    private String rootPath;
    private boolean wifiOnly = false;

    /**
     * Every connectivity change runs startWaitingTasks again: when the network is lost it marks
     * the waiting tasks, and when it is back it starts them.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startWaitingTasks();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with commands, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, as a matched pair.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read for every command; it is null for commands without an id.
        String id = intent.getStringExtra(IntentKeyConstants.ID);
        // -1 matches no case, so an unknown type only reaches startWaitingTasks.
        switch (intent.getIntExtra(IntentKeyConstants.TYPE, -1)) {
            case Types.START:
                // Without the extra, the current count is kept.
                maxDownloadThreadCount = intent.getIntExtra(IntentKeyConstants.MAX_DOWNLOAD_THREAD_COUNT, maxDownloadThreadCount);
                // START sets the root without moving files, unlike SET_ROOT_PATH. It becomes null
                // if the extra is absent.
                rootPath = intent.getStringExtra(IntentKeyConstants.ROOT_PATH);
                break;
            case Types.WIFI_ONLY:
                wifiOnly = intent.getBooleanExtra(IntentKeyConstants.IS_WIFI_ONLY, wifiOnly);
                break;
            case Types.SET_ROOT_PATH:
                setRootPath(intent.getStringExtra(IntentKeyConstants.ROOT_PATH));
                break;
            case Types.ADD:
                // A new task keeps its default status until it is started.
                HHDownloadTaskInfo task = new HHDownloadTaskInfo();
                task.setId(id);
                task.setPath(intent.getStringExtra(IntentKeyConstants.PATH));
                task.setFileName(intent.getStringExtra(IntentKeyConstants.FILE_NAME));
                task.setUrl(intent.getStringExtra(IntentKeyConstants.URL));
                // Map and queue change together under the lock, because the download threads also
                // change them.
                synchronized (this) {
                    tasks.put(id, task);
                    waitingTasks.add(task);
                }
                break;
            case Types.CONTINUE:
                continueTask(id);
                break;
            case Types.PAUSE:
                pauseTask(id);
                break;
            case Types.CANCEL:
                cancelTask(id);
                break;
        }
        // Runs after every command, so an ADD with a free slot starts at once. A PAUSE of a
        // running task frees no slot until its thread ends.
        startWaitingTasks();
        // If the process is killed, the service is not restarted for these commands, and the tasks
        // held in memory are lost.
        return START_NOT_STICKY;
    }

    private synchronized void continueTask(String id) {
        HHDownloadTaskInfo task = tasks.get(id);
        if (task == null) {
            // An unknown id is answered with an ERROR reply carrying ERROR_CONTINUE_EMPTY_TASK.
            HashMap<String, Object> result = reply(Types.ERROR, id);
            result.put(IntentKeyConstants.ERROR_MESSAGE, IntentKeyConstants.ERROR_CONTINUE_EMPTY_TASK);
            EventBus.getDefault().post(result);
            return;
        }
        // A running task whose transfer is still stopping is left in running. When it ends,
        // download sees it unpaused with status normal and queues it again.
        task.setPaused(false);
        // The check keeps a task from being queued twice.
        if (!runningTasks.contains(task) && !waitingTasks.contains(task)) {
            waitingTasks.add(task);
        }
    }

    /**
     * A waiting task reports at once; a running one when its transfer has stopped.
     */
    private synchronized void pauseTask(String id) {
        HHDownloadTaskInfo task = tasks.get(id);
        if (task != null) {
            // A running task sees the flag before its next read and stops. download then posts its
            // progress with isPaused true.
            task.setPaused(true);
            // remove is true only for a task that was waiting; it is reported here because no
            // thread will report it.
            if (waitingTasks.remove(task)) {
                postProcess(task);
            }
        }
    }

    /**
     * Forgets the task and keeps its file. The reply comes once its transfer has stopped, so the
     * caller may then delete the file.
     */
    private synchronized void cancelTask(String id) {
        // Removed first, so the id is forgotten at once and a later CONTINUE for it gets an error.
        HHDownloadTaskInfo task = tasks.remove(id);
        if (task != null) {
            // The running transfer stops at its next loop check, and download then posts the
            // CANCEL.
            task.setInterrupt(true);
            waitingTasks.remove(task);
            if (runningTasks.contains(task)) {
                // For a running task, download sends the reply.
                return;
            }
        }
        // Also posted for an unknown id, so every cancel gets exactly one reply.
        EventBus.getDefault().post(reply(Types.CANCEL, id));
    }

    private boolean isNetworkAllowed() {
        // With Wi-Fi only set, Wi-Fi is required; otherwise any connection will do.
        return wifiOnly ? NetworkUtils.isWifiConnected(this) : NetworkUtils.isNetworkAvailable(this);
    }

    private synchronized void startWaitingTasks() {
        // The network is checked once for the whole pass.
        boolean allowed = isNetworkAllowed();
        for (HHDownloadTaskInfo task : waitingTasks) {
            // Each waiting task is marked and posted once; the status check stops a repeat post on
            // every later connectivity broadcast.
            if (!allowed && task.getStatus() != HHDownloadTaskInfo.STATUS_ERROR_NETWORK) {
                task.setStatus(HHDownloadTaskInfo.STATUS_ERROR_NETWORK);
                postProcess(task);
            }
        }
        // Example: max 2 with one running and three waiting starts one task, and two stay waiting.
        while (allowed && runningTasks.size() < maxDownloadThreadCount && !waitingTasks.isEmpty()) {
            final HHDownloadTaskInfo task = waitingTasks.poll();
            // Clears any network-error mark left from an earlier pass.
            task.setStatus(HHDownloadTaskInfo.STATUS_NORMAL);
            // Added before the thread starts, so the loop's count already includes it on the next
            // turn.
            runningTasks.add(task);
            new Thread("HHDownload-" + task.getId()) {
                @Override
                public void run() {
                    download(task);
                }
            }.start();
        }
    }

    private void download(HHDownloadTaskInfo task) {
        // Stays false when transfer throws.
        boolean whole = false;
        try {
            whole = transfer(task);
        } catch (NoMemoryException e) {
            task.setStatus(HHDownloadTaskInfo.STATUS_ERROR_NO_MEMORY);
        } catch (TooManyRedirecException e) {
            task.setStatus(HHDownloadTaskInfo.STATUS_ERROR_TOO_MANY_REDIRECTION);
        } catch (IOException e) {
            e.printStackTrace();
            // An IO error while the network is still allowed is reported as an error. When the
            // network is gone, the status is STATUS_NORMAL, so the task goes back to waiting and
            // later resumes from the file's end.
            task.setStatus(isNetworkAllowed() ? HHDownloadTaskInfo.STATUS_ERROR_IO_ERROR
                    : HHDownloadTaskInfo.STATUS_NORMAL);
        }
        // Under the lock, since command handling changes the same lists from another thread.
        synchronized (this) {
            runningTasks.remove(task);
            // A cancelled task is only reported as cancelled, even when its file came out whole.
            if (task.isInterrupt()) {
                EventBus.getDefault().post(reply(Types.CANCEL, task.getId()));
            } else if (whole) {
                // A complete task is forgotten. Its final progress is posted before the COMPLETE
                // reply.
                tasks.remove(task.getId());
                postProcess(task);
                EventBus.getDefault().post(reply(Types.COMPLETE, task.getId()));
            } else if (task.getStatus() == HHDownloadTaskInfo.STATUS_NORMAL && !task.isPaused()) {
                // stopped off the network, or continued while stopping: goes on when it can
                waitingTasks.addFirst(task);
            } else {
                // Paused or failed: its status is posted and it stays in tasks for a later
                // CONTINUE.
                postProcess(task);
            }
        }
        // Called after the lock is released, so the freed slot goes to the next waiting task.
        startWaitingTasks();
    }

    /**
     * Returns true once the file is whole; false when it stopped early (paused, cancelled, or
     * the network is no longer allowed).
     */
    private boolean transfer(HHDownloadTaskInfo task) throws IOException, NoMemoryException, TooManyRedirecException {
        File file = new File(task.getPath(), task.getFileName());
        // The file's current length is the resume point; it is 0 when the file does not exist.
        task.setPreviousFileSize(file.length());
        // Counts only this run's bytes; the total so far is previousFileSize plus downloadSize.
        task.setDownloadSize(0);
        // connect sends a Range header when previousFileSize is above 0.
        HttpURLConnection connection = connect(task);
        try {
            int code = connection.getResponseCode();
            // Only when resuming: a 5000-byte file asked for bytes=5000- gets 416, meaning nothing
            // lies past its end.
            if (code == 416 && task.getPreviousFileSize() > 0) {
                // nothing left past the end of the file: it is whole
                task.setTotalSize(task.getPreviousFileSize());
                return true;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 means the server sent the file from its start. With the previous size set
                // to 0, the file is opened without append and overwritten, and totals start fresh.
                task.setPreviousFileSize(0);
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + task.getUrl());
            }
            // The bytes still to come, so the total is the bytes on disk plus these.
            long length = connection.getContentLengthLong();
            task.setTotalSize(task.getPreviousFileSize() + length);
            // Appends only when resuming.
            OutputStream out = new FileOutputStream(file, task.getPreviousFileSize() > 0);
            try {
                // Compares the free space of the file's folder with the bytes still to come: 300
                // MB to come with 200 MB usable throws NoMemoryException.
                if (file.getParentFile().getUsableSpace() < length) {
                    throw new NoMemoryException("no room for " + file);
                }
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                // Starting at 0 makes the first chunk post progress and check the network at once.
                long lastProcess = 0;
                // The flags are checked between reads, so a pause or cancel stops the transfer
                // within one buffer.
                while (!task.isInterrupt() && !task.isPaused()) {
                    int n = in.read(buffer);
                    if (n == -1) {
                        return true;
                    }
                    out.write(buffer, 0, n);
                    task.setDownloadSize(task.getDownloadSize() + n);
                    if (System.currentTimeMillis() - lastProcess >= PROCESS_INTERVAL) {
                        lastProcess = System.currentTimeMillis();
                        // When the network is no longer allowed (for example, Wi-Fi lost with
                        // Wi-Fi only set), the transfer returns with status still normal, so
                        // download puts the task back at the front of the queue.
                        if (!isNetworkAllowed()) {
                            return false;
                        }
                        postProcess(task);
                    }
                }
                // Reached on pause or cancel.
                return false;
            } finally {
                out.close();
            }
        } finally {
            // Runs on every exit, including the early returns and exceptions.
            connection.disconnect();
        }
    }

    private HttpURLConnection connect(HHDownloadTaskInfo task) throws IOException, TooManyRedirecException {
        URL url = new URL(task.getUrl());
        // i runs from 0 to 5, six requests; a redirect on the sixth ends in
        // TooManyRedirecException.
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Redirects are followed here, so each hop is counted and sent the same timeouts,
            // User-Agent and Range.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("User-Agent", task.getUserAgent());
            if (task.getPreviousFileSize() > 0) {
                // Open-ended from the first missing byte: 5000 bytes on disk gives bytes=5000-.
                connection.setRequestProperty("Range", "bytes=" + task.getPreviousFileSize() + "-");
            }
            // Sends the request and waits for the status line.
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // A non-3xx status, or a 3xx without Location, is handed to transfer to judge.
            if (code / 100 != 3 || location == null) {
                return connection;
            }
            connection.disconnect();
            // A relative Location is resolved against the current url.
            url = new URL(url, location);
        }
        throw new TooManyRedirecException("more than " + MAX_REDIRECTS + " redirects: " + task.getUrl());
    }

    /**
     * Moves what lies under the old root to the new one; the tasks' paths follow.
     */
    private synchronized void setRootPath(String path) {
        // Files move only when a root was already set and it changes; the first root is just
        // stored.
        if (rootPath != null && !rootPath.equals(path)) {
            move(new File(rootPath), new File(path));
            for (HHDownloadTaskInfo task : tasks.values()) {
                if (task.getPath() != null && task.getPath().startsWith(rootPath)) {
                    // Example: root /a and task path /a/movies become /b/movies under new root /b.
                    task.setPath(path + task.getPath().substring(rootPath.length()));
                }
            }
        }
        rootPath = path;
    }

    private static void move(File from, File to) {
        // Null when from is not a readable folder; nothing is moved then.
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            try {
                // Skips the new root when it lies inside the old one, so it is not moved into
                // itself.
                if (file.equals(to)) {
                    continue;
                } else if (file.isDirectory() && target.isDirectory()) {
                    move(file, target);
                    file.delete();
                } else if (!target.exists()) {
                    if (file.isDirectory()) {
                        FileUtils.moveDirectory(file, target);
                    } else {
                        FileUtils.moveFile(file, target);
                    }
                }
            } catch (IOException e) {
                // A failed entry is logged and the rest still move.
                e.printStackTrace();
            }
        }
    }

    private void postProcess(HHDownloadTaskInfo task) {
        HashMap<String, Object> result = reply(Types.PROCESS, task.getId());
        result.put(IntentKeyConstants.IS_PAUSED, task.isPaused());
        result.put(IntentKeyConstants.TOTAL_SIZE, task.getTotalSize());
        result.put(IntentKeyConstants.DOWNLOAD_SIZE, task.getDownloadSize());
        // The bytes on disk so far: 5000 from before plus 1200 this run gives 6200.
        result.put(IntentKeyConstants.TOTAL_DOWNLOAD_SIZE, task.getPreviousFileSize() + task.getDownloadSize());
        result.put(IntentKeyConstants.STATUS, task.getStatus());
        EventBus.getDefault().post(result);
    }

    /**
     * Every reply carries the command type and the task id.
     */
    private static HashMap<String, Object> reply(int type, String id) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put(IntentKeyConstants.TYPE, type);
        result.put(IntentKeyConstants.ID, id);
        return result;
    }
}
