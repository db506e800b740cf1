/*
 * Downloads one video made of numbered sections. It asks an API for a parse script and builds the
 * section list. Each section's play url comes from the API or from script run in hidden WebViews,
 * and sections go one at a time to HHDownloadService through intents. The service reports
 * progress, completion, cancel and errors as HashMap events on EventBus, and API results arrive
 * through a NetworkMgr listener. Both are registered in the constructor and dropped on completion,
 * deletion or finalization. The task info, with each section's id, url and completion flag, is
 * rewritten as JSON in the video's folder after nearly every change, so a later task can resume
 * from it; callers construct the task, call init() to create the folder, then start().
 */
package tv.renvalio.android.ocher.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;

import tv.renvalio.android.api.VideoParseJavascriptApi;
import tv.renvalio.android.api.VideoParsePlayUrlApi;
import tv.renvalio.android.data.VideoParseJavascript;
import tv.renvalio.android.data.VideoPlayInformation;
import tv.renvalio.android.data.VideoPlayUrl;
import tv.renvalio.android.data.deserializer.DeserializerUtils;
import tv.renvalio.android.misc.StorageUtils;
import tv.renvalio.hhdownloadmanager.constant.IntentKeyConstants.Types;
import tv.renvalio.hhdownloadmanager.data.HHDownloadTaskInfo;
import tv.renvalio.hhdownloadmanager.service.HHDownloadService;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

public class VideoDownloadTask {

    /**
     * Plain state bean that the owning task serializes to video_info.json; it is reloaded from
     * there when a task resumes.
     */
    public static class VideoDownloadTaskInfo {

        public static final int STATUS_NORMAL = 0;
        public static final int STATUS_ERROR_NETWORK = 1;
        public static final int STATUS_ERROR_NO_MEMORY = 2;
        public static final int STATUS_ERROR_FILE_ALREADY_EXIST = 3;
        public static final int STATUS_ERROR_TOO_MANY_REDIRECTION = 4;
        public static final int STATUS_ERROR_IO_ERROR = 5;
        /**
         * Set by the task itself when an IO error re-queues a section; mapHHDownloadTaskInfoStatus
         * never returns it.
         */
        public static final int STATUS_RETRY = 6;
        /**
         * Returned by the mapping for any service code that has no case in its switch.
         */
        public static final int STATUS_UNKNOWN = -1;

        private boolean previous;
        private String videoId;
        private String seriesId;
        private String seriesName;
        private String title;
        /**
         * Persisted with the info; the WebView loads its page url from the parse script result
         * instead of this field.
         */
        private String videoPageUrl;

        private int status;
        /**
         * Overwritten by the task constructor with the download folder plus videoId plus "/", so
         * it ends with a slash; the JSON file and section files live here.
         */
        private String path;
        /**
         * Updated from every PROCESS event and by pauseTask; start() does not resume a task while
         * this is true.
         */
        private boolean paused;
        private boolean completed;
        /**
         * Null until the first parse-script result arrives; entries are created in order, so index
         * i holds section number i, and later lookups by number rely on that.
         */
        private List<VideoSection> sections;

        /**
         * Translates a download-service status code one to one into this class's constants, e.g.
         * HHDownloadTaskInfo.STATUS_ERROR_IO_ERROR becomes 5. Any code without a case becomes -1.
         */
        public static int mapHHDownloadTaskInfoStatus(int hhdownloadTaskInfoStatus) {
            int status = STATUS_UNKNOWN;
            switch (hhdownloadTaskInfoStatus) {
                case HHDownloadTaskInfo.STATUS_NORMAL:
                    status = STATUS_NORMAL;
                    break;
                case HHDownloadTaskInfo.STATUS_ERROR_NETWORK:
                    status = STATUS_ERROR_NETWORK;
                    break;
                case HHDownloadTaskInfo.STATUS_ERROR_NO_MEMORY:
                    status = STATUS_ERROR_NO_MEMORY;
                    break;
                case HHDownloadTaskInfo.STATUS_ERROR_FILE_ALREADY_EXIST:
                    status = STATUS_ERROR_FILE_ALREADY_EXIST;
                    break;
                case HHDownloadTaskInfo.STATUS_ERROR_TOO_MANY_REDIRECTION:
                    status = STATUS_ERROR_TOO_MANY_REDIRECTION;
                    break;
                case HHDownloadTaskInfo.STATUS_ERROR_IO_ERROR:
                    status = STATUS_ERROR_IO_ERROR;
                    break;
            }
            return status;
        }

        public String getPath() {
            return path;
        }

        public List<VideoSection> getSections() {
            return sections;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getVideoId() {
            return videoId;
        }

        public String getVideoPageUrl() {
            return videoPageUrl;
        }

        public boolean isCompleted() {
            return completed;
        }

        public boolean isPaused() {
            return paused;
        }

        public boolean isPrevious() {
            return previous;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void setPrevious(boolean previous) {
            this.previous = previous;
        }

        public void setSections(List<VideoSection> sections) {
            this.sections = sections;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }

        public void setSeriesName(String seriesName) {
            this.seriesName = seriesName;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public void setVideoPageUrl(String videoPageUrl) {
            this.videoPageUrl = videoPageUrl;
        }

    }

    /**
     * Sent with every page load in the parse WebView, including same-host links it follows.
     */
    private static final Map<String, String> HEADER = new HashMap<String, String>() {{
        put("X-REQUESTED-WITH", "com.android.browser");
    }};
    /**
     * One daemon timer shared by all tasks for the web-parse timeout; being a daemon thread, it
     * does not keep the process alive.
     */
    private static final Timer TIMER = new Timer(true);
    public static final String INFO_FILE_NAME = "video_info.json";

    /**
     * Number of retries per section after IO errors before the error is posted; fail counts 0, 1
     * and 2 retry, and at 3 the error is posted.
     */
    private final int MAX_RETRY_COUNT = 3;
    private final VideoDownloadTaskListener mTaskListener;
    private Context context;
    private final VideoDownloadTaskInfo taskInfo;
    /**
     * Index of the section whose play url is awaited from videoParsePlayUrlApi; -1 means none, and
     * play-url results are then ignored.
     */
    private int parsingSectionNo = -1;
    /**
     * Makes the listener handle the parse-script result only once; it is cleared only by the
     * single-section IO retry, so a fresh result rebuilds the sections.
     */
    private boolean sectionInited = false;
    /**
     * Both WebViews are kept so setResult can switch their JavaScript off once a url has arrived.
     */
    private WebView webView;
    private WebView directParseWebView;
    /**
     * Set from the first accepted parse-script result; both WebView methods read it, so they must
     * only run after that.
     */
    private VideoParseJavascript parseJavascript;

    private File jsonFile;
    private final VideoParseJavascriptApi videoParseJavascriptApi = new VideoParseJavascriptApi();
    private final VideoParsePlayUrlApi videoParsePlayUrlApi = new VideoParsePlayUrlApi();

    /**
     * Once true, a CANCEL event from the service removes that section and starts another
     * deleteTask pass.
     */
    private boolean deleted = false;
    /**
     * Cleared at the start of each web parse and set by the bridge on success; the 60 s timer
     * reads it to decide whether to post an error.
     */
    private boolean webParseSuccees = false;

    /**
     * Derives the folder path and JSON file from videoId and fixes both API calls to that id.
     * Registration with EventBus and NetworkMgr happens here, so the object receives events as
     * soon as it is built, before init or start.
     */
    public VideoDownloadTask(Context context,
            VideoDownloadTaskInfo taskInfo,
            VideoDownloadTaskListener taskListener) {
        this.context = context;
        this.taskInfo = taskInfo;
        // Replaces any path loaded from an earlier JSON file with one derived from the current
        // download folder.
        taskInfo.setPath(VideoDownloadUtils.getDownloadFolderPath(context) + taskInfo.videoId + "/");
        jsonFile = new File(taskInfo.getPath(), INFO_FILE_NAME);

        videoParseJavascriptApi.setVideoIds(new String[] {taskInfo.videoId});
        videoParsePlayUrlApi.setVideoIds(new String[] {taskInfo.videoId});

        mTaskListener = taskListener;

        EventBus.getDefault().register(this);
        NetworkMgr.getInstance().addOnApiCallFinishedListener(apiListener);
    }

    /**
     * Without a listener, status changes are only stored, and completion is announced only through
     * the EventBus message.
     */
    public VideoDownloadTask(Context context, VideoDownloadTaskInfo taskInfo) {
        this(context, taskInfo, null);
    }

    /**
     * Clears the paused flag before asking the service to add or resume the next section, then
     * persists the change.
     */
    private void continueTask() {
        taskInfo.paused = false;
        startNextSection();
        updateTaskInfoFile();
    }

    /**
     * Deletion runs in two phases. If an unfinished section has a download id, the service is
     * asked to cancel it and the method returns; the service's CANCEL event then removes that
     * section in onEvent and calls this again. Only when no such section remains are the folder
     * deleted, the subscriber removed and TYPE_DELETED posted.
     */
    public void deleteTask() {
        deleted = true;
        // Removing the API listener first means parse results that arrive during deletion are
        // ignored.
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(apiListener);
        updateTaskInfoFile();
        if (taskInfo.sections != null) {
            for (int i = 0; i < taskInfo.sections.size(); i++) {
                VideoSection section = taskInfo.sections.get(i);
                // Sections without an id were never given to the service, and completed ones have
                // nothing left to cancel.
                if (section != null && !TextUtils.isEmpty(section.getId()) && !section.isCompleted()) {
                    Intent intent = new Intent(context.getApplicationContext(), HHDownloadService.class);
                    intent.putExtra("type", Types.CANCEL);
                    intent.putExtra("id", section.getId());
                    context.startService(intent);
                    // the rest is done once the service reports the running section as deleted
                    return;
                }
            }
        }
        // Removes the section files and the JSON file together; a failure is only printed, and
        // deletion still completes.
        if (!TextUtils.isEmpty(taskInfo.path)) {
            try {
                FileUtils.deleteDirectory(new File(taskInfo.path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Unregistering ends event delivery to this task; the final message carries the task info
        // to other subscribers.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new VideoDownloadMessage(taskInfo, VideoDownloadMessage.TYPE_DELETED));
    }

    /**
     * Drops both registrations when the object is collected, as a fallback for tasks that were
     * never completed or deleted.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(apiListener);
    }

    public VideoDownloadTaskInfo getTaskInfo() {
        return taskInfo;
    }

    /**
     * Must run before start(), which posts CODE_ERROR_NOT_INITED when the task folder is missing.
     * A mkdir failure posts CODE_ERROR_CREATE_FOLDER_FAILED and skips writing the JSON.
     */
    public void init() {
        try {
            StorageUtils.mkdir(VideoDownloadUtils.getDownloadFolderPath(context));
            StorageUtils.mkdir(taskInfo.path);
        } catch (IOException e) {
            EventBus.getDefault().post(new VideoDownloadMessage(taskInfo, VideoDownloadMessage.TYPE_ERROR, VideoDownloadMessage.CODE_ERROR_CREATE_FOLDER_FAILED));
            return;
        }
        updateTaskInfoFile();
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Used when the parse result has no direct url for section 0. Each WebView is created only if
     * its script and url are both non-empty, and whichever calls AndroidUtils.setResult first with
     * a url supplies it. If none has arrived after 60 s, CODE_ERROR_CANT_PARSE_URL_FROM_WEB is
     * posted.
     */
    private void javascriptParse() {
        showWebView();
        showDirectParseWebView();
        webParseSuccees = false;
        // The timer task is never cancelled; after a success it sees the flag set and does
        // nothing.
        TIMER.schedule(new TimerTask() {

            @Override
            public void run() {
                if (!webParseSuccees) {
                    EventBus.getDefault().post(new VideoDownloadMessage(taskInfo, VideoDownloadMessage.TYPE_ERROR, VideoDownloadMessage.CODE_ERROR_CANT_PARSE_URL_FROM_WEB));
                }
            }
        }, 60 * 1000);
    }

    /**
     * Receives HashMaps from the download service through EventBus. The "id" key selects the
     * section, and events whose id matches no section here are ignored, so many tasks can share
     * the bus. The "type" key chooses the branch.
     */
    public void onEvent(HashMap<String, Object> result) {
        if (taskInfo.sections == null || taskInfo.sections.size() == 0) {
            return;
        }
        String id = (String) result.get("id");
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < taskInfo.sections.size(); i++) {
                VideoSection section = taskInfo.sections.get(i);
                if (section != null && section.getId() != null && section.getId().equals(id)) {
                    switch ((Integer) result.get("type")) {
                        case Types.PROCESS:
                            // These casts expect the service to put Boolean, Long and Integer
                            // values under these keys; any other type throws ClassCastException.
                            boolean paused = (Boolean) result.get("is_paused");
                            Long totalSize = (Long) result.get("total_size");
                            Long loadedSize = (Long) result.get("download_size");
                            Long currentPartLoadedSize = (Long) result.get("total_download_size");
                            int status = (Integer) result.get("status");
                            taskInfo.setPaused(paused);
                            taskInfo.sections.get(i).setTotalSize(totalSize);
                            taskInfo.sections.get(i).setDownloadSize(loadedSize);
                            taskInfo.sections.get(i).setTotalDownloadSize(currentPartLoadedSize);
                            // The listener sees the mapped status first; the IO-error handling
                            // below may then switch it to STATUS_RETRY.
                            setStatus(VideoDownloadTaskInfo.mapHHDownloadTaskInfoStatus(status));
                            // IO error: retry the section with a freshly parsed url
                            if (status == HHDownloadTaskInfo.STATUS_ERROR_IO_ERROR) {
                                // Retrying also needs a network. For example, a fail count of 2
                                // becomes 3 and retries once more; the next IO error then finds 3
                                // and posts CODE_ERROR_IO_ERROR.
                                int failCount = taskInfo.sections.get(i).getFailCount();
                                if (failCount < MAX_RETRY_COUNT && VideoDownloadUtils.isNetworkAvaliable(context)) {
                                    taskInfo.sections.get(i).setFailCount(failCount + 1);
                                    // The failed download is cancelled so the section can be added
                                    // again once a new url is parsed.
                                    Intent intent = new Intent(context, HHDownloadService.class);
                                    intent.putExtra("type", Types.CANCEL);
                                    intent.putExtra("id", taskInfo.sections.get(i).getId());
                                    context.startService(intent);

                                    // With several sections, only this section's url is fetched
                                    // again by number. A single section's url comes from the parse
                                    // script, possibly through web parsing, so sectionInited is
                                    // cleared and the listener rebuilds the section list.
                                    if (taskInfo.sections.size() > 1) {
                                        videoParsePlayUrlApi.setNumber(taskInfo.sections.get(i).getNo());
                                        this.parsingSectionNo = i;
                                        NetworkMgr.getInstance().startSync(videoParsePlayUrlApi);
                                    } else {
                                        this.sectionInited = false;
                                        this.parsingSectionNo = -1;
                                        NetworkMgr.getInstance().startSync(videoParseJavascriptApi);
                                    }
                                    updateTaskInfoFile();
                                    setStatus(VideoDownloadTaskInfo.STATUS_RETRY);
                                } else {
                                    EventBus.getDefault().post(new VideoDownloadMessage(taskInfo, VideoDownloadMessage.TYPE_ERROR, VideoDownloadMessage.CODE_ERROR_IO_ERROR));
                                    return;
                                }
                            } else {
                                // Any status other than an IO error resets the count, so only
                                // consecutive IO errors count toward the limit.
                                taskInfo.sections.get(i).setFailCount(0);
                            }
                            break;
                        case Types.COMPLETE:
                            onSectionComplete(i);
                            break;
                        // The IO-retry path also produces CANCEL events; they only matter here
                        // while the task is being deleted.
                        case Types.CANCEL:
                            if (isDeleted()) {
                                // Removing the cancelled section lets the next deleteTask pass
                                // find the next unfinished section with an id, or finish deletion.
                                taskInfo.sections.remove(i);
                                deleteTask();
                            }
                            break;
                        case Types.ERROR:
                            // For this error message, the section's id is cleared, so
                            // startNextSection adds it as a new download with its stored url
                            // instead of continuing.
                            if (result.containsKey("error_message") && result.get(
                                    "error_message").equals("error_continue_empty_task")) {
                                taskInfo.sections.get(i).setId(null);
                                updateTaskInfoFile();
                                startNextSection();
                                break;
                            }
                            EventBus.getDefault().post(new VideoDownloadMessage(taskInfo, VideoDownloadMessage.TYPE_ERROR,
                                    (String) result.get("error_message")));
                            break;
                        default:
                            break;
                    }
                    // Stops at the first matching id, which is also required because the CANCEL
                    // branch may have removed an element from the list.
                    break;
                }
            }
        }
    }

    /**
     * The listener is told the old and new values only when they differ, and before the new value
     * is stored.
     */
    private void setStatus(int newStatus) {
        if (taskInfo.getStatus() != newStatus) {
            if (mTaskListener != null) {
                mTaskListener.onStatusChanged(this, taskInfo.getStatus(), newStatus);
            }
            taskInfo.setStatus(newStatus);
        }
    }

    /**
     * Index -1 means no section is done yet, so parsing restarts from the parse-script API. Any
     * other index asks the API for the next section's url, and after the last index the task
     * finishes. For example, with 3 sections, index 1 requests number 2, and index 2 completes the
     * task.
     */
    private void onSectionComplete(int sectionNo) {
        if (sectionNo >= 0 && sectionNo < taskInfo.sections.size()) {
            taskInfo.sections.get(sectionNo).setCompleted(true);
        }
        // Reached from startNextSection when the first unfinished section is 0 and has no url, for
        // example when a task resumes from a stored file before any url was parsed.
        if (sectionNo < 0) {
            parsingSectionNo = 0;
            NetworkMgr.getInstance().startSync(videoParseJavascriptApi);
        } else if (sectionNo < taskInfo.sections.size() - 1) {
            // Requests the url by number, using index plus one because section numbers equal list
            // indexes.
            videoParsePlayUrlApi.setNumber(sectionNo + 1);
            parsingSectionNo = sectionNo + 1;
            NetworkMgr.getInstance().startSync(videoParsePlayUrlApi);
        } else { // all completed.
            if (mTaskListener != null) {
                mTaskListener.onCompleted(this);
            }
            // The listener is called before the completed flag is set, then both registrations are
            // dropped before TYPE_COMPLETED is posted.
            taskInfo.completed = true;
            NetworkMgr.getInstance().removeOnApiCallFinishedListener(apiListener);
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().post(new VideoDownloadMessage(taskInfo, VideoDownloadMessage.TYPE_COMPLETED));
        }
        // Runs on every branch, so the completion flag and the new section state are both
        // persisted.
        updateTaskInfoFile();
    }

    /**
     * Only the first unfinished section with an id is paused, since one section downloads at a
     * time. The persisted paused flag keeps a later start() from resuming it.
     */
    public void pauseTask() {
        if (taskInfo != null) {
            taskInfo.setPaused(true);
            if (taskInfo.sections != null) {
                for (int i = 0; i < taskInfo.sections.size(); i++) {
                    VideoSection section = taskInfo.sections.get(i);
                    if (section != null && !TextUtils.isEmpty(section.getId()) && !section.isCompleted()) {
                        Intent intent = new Intent(context.getApplicationContext(),
                                HHDownloadService.class);
                        intent.putExtra("type", Types.PAUSE);
                        intent.putExtra("id", section.getId());
                        context.startService(intent);
                        break;
                    }
                }
            }
            updateTaskInfoFile();
        }
    }

    /**
     * Loads the direct-parse script as HTML with the direct-parse url as its base, so the script
     * runs under that origin without fetching the page. It reports back through the AndroidUtils
     * bridge.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showDirectParseWebView() {
        if (!TextUtils.isEmpty(parseJavascript.getDirectParseScript())
                && !TextUtils.isEmpty(parseJavascript.getDirectParseUrl())) {
            directParseWebView = new WebView(context);
            directParseWebView.addJavascriptInterface(new JavaScriptHandler(), "AndroidUtils");
            directParseWebView.getSettings().setJavaScriptEnabled(true);
            directParseWebView.loadDataWithBaseURL(parseJavascript.getDirectParseUrl(),
                    parseJavascript.getDirectParseScript(),
                    "text/html",
                    "utf-8",
                    parseJavascript.getDirectParseScript());
        }
    }

    /**
     * Loads the video page with HEADER and a fixed mobile user agent, then injects the parse
     * script, which reports back through the AndroidUtils bridge.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void showWebView() {
        String url = parseJavascript.getVideoPageUrl();
        final String script = parseJavascript.getScript();
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(script)) {
            webView = new WebView(context);
            webView.loadUrl(url, HEADER);
            webView.getSettings().setJavaScriptEnabled(true);
            // setPluginState exists from API level 8; older versions fall back to the boolean
            // setter.
            if (Build.VERSION.SDK_INT >= 8) {
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            } else {
                webView.getSettings().setPluginsEnabled(true);
            }
            webView.getSettings().setUserAgentString(
                    "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
            webView.addJavascriptInterface(new JavaScriptHandler(), "AndroidUtils");
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after every finished page, including same-host links that are followed,
                    // so the script may run more than once.
                    view.loadUrl("javascript:" + script);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The page can call the bridge, so only pages on the video page's host are
                    // followed.
                    if (TextUtils.equals(Uri.parse(url).getHost(),
                            Uri.parse(parseJavascript.getVideoPageUrl()).getHost())) {
                        view.loadUrl(url, HEADER);
                    }
                    // Returning true stops the WebView from navigating by itself; allowed links
                    // are loaded explicitly so HEADER is sent again, and all other links are
                    // dropped.
                    return true;
                }

            });
        }
    }

    /**
     * Existing sections, such as those from stored info, resume unless paused. With no sections, a
     * full set of metadata and an existing folder, the parse-script API is called. A missing
     * folder posts NOT_INITED, and if any of videoId, seriesId, seriesName or title is empty,
     * nothing happens.
     */
    public void start() {
        if (taskInfo.sections != null && taskInfo.sections.size() > 0) {
            if (!taskInfo.paused) {
                continueTask();
            }
        } else if (!TextUtils.isEmpty(taskInfo.videoId)
                && !TextUtils.isEmpty(taskInfo.seriesId)
                && !TextUtils.isEmpty(taskInfo.seriesName)
                && !TextUtils.isEmpty(taskInfo.title)) {
            File file = new File(taskInfo.path);
            if (file.exists()) {
                NetworkMgr.getInstance().startSync(videoParseJavascriptApi);
            } else {
                EventBus.getDefault().post(new VideoDownloadMessage(taskInfo, VideoDownloadMessage.TYPE_ERROR, VideoDownloadMessage.CODE_ERROR_NOT_INITED));
            }
        }
    }

    /**
     * Drives the first unfinished section. If it has no url, the url is fetched through
     * onSectionComplete(i - 1). If it has no id, a new download is added with a fresh id; if it
     * has one, the service is asked to continue it. If every section is complete, the last pass of
     * the loop finishes the task.
     */
    private void startNextSection() {
        if (taskInfo.sections == null || taskInfo.sections.size() == 0) {
            return;
        }
        for (int i = 0; i < taskInfo.sections.size(); i++) {
            VideoSection section = taskInfo.sections.get(i);
            if (section != null && !section.isCompleted()) {
                if (TextUtils.isEmpty(section.getUrl())) {
                    onSectionComplete(i - 1);
                    break;
                }
                if (TextUtils.isEmpty(section.getId())) {
                    // The id is the current millis followed by a number from 100 to 998, since
                    // (int)(random * 899) gives 0 to 898. For example, millis 1000 and a random
                    // part of 523 give "1000523".
                    section.setId("" + System.currentTimeMillis() + ((int) (Math.random() * 899) + 100));
                    // File names are one-based, so index 0 saves to "1.mp4".
                    section.setFileName((i + 1) + ".mp4");
                    // The id is persisted before the service hears of it, so a restarted task
                    // continues this download instead of adding it again.
                    updateTaskInfoFile();
                    Intent intent = new Intent(context.getApplicationContext(), HHDownloadService.class);
                    intent.putExtra("type", Types.ADD);
                    intent.putExtra("id", section.getId());
                    intent.putExtra("path", taskInfo.path);
                    intent.putExtra("file_name", section.getFileName());
                    intent.putExtra("url", section.getUrl());
                    context.startService(intent);
                    break;
                } else {
                    Intent intent = new Intent(context.getApplicationContext(),
                            HHDownloadService.class);
                    intent.putExtra("type", Types.CONTINUE);
                    intent.putExtra("id", section.getId());
                    context.startService(intent);
                    break;
                }
            }
            // Reached only when every pass skipped its section, meaning every section is completed
            // or null.
            if (i == taskInfo.sections.size() - 1) {
                onSectionComplete(taskInfo.sections.size() - 1);
                break;
            }
        }
    }

    /**
     * Writes the whole task info over the JSON file. It is synchronized because callbacks,
     * including the JavaScript bridge's own thread, call it, and writes must not interleave.
     * Failures are only printed.
     */
    private synchronized void updateTaskInfoFile() {
        if (jsonFile != null) {
            try {
                DeserializerUtils.DEFAULT_OBJECT_MAPPER.writeValue(jsonFile, taskInfo);
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * NetworkMgr reports every API call to this listener, so results are matched to this task by
     * identity with its own two API objects.
     */
    final private NetworkMgr.OnApiCallFinishedListener apiListener = new NetworkMgr.OnApiCallFinishedListener() {
        @Override public void onApiCallFinished(ApiCallResponse<?> apiCall) {
            if (apiCall.getApi() == videoParseJavascriptApi) {
                if (apiCall.isSucceeded() && apiCall.getData() != null) {
                    // Later parse-script results are ignored unless the single-section retry has
                    // cleared sectionInited.
                    if (!sectionInited) {
                        sectionInited = true;
                        parseJavascript = (VideoParseJavascript)apiCall.getData();
                        // No section count, no page script and no direct script leaves no way to
                        // get a url.
                        if (parseJavascript.getSectionCount() == 0 && TextUtils.isEmpty(
                                parseJavascript.getScript()) && TextUtils.isEmpty(
                                parseJavascript.getDirectParseScript())) {
                            EventBus.getDefault().post(new VideoDownloadMessage(taskInfo, VideoDownloadMessage.TYPE_ERROR, VideoDownloadMessage.CODE_ERROR_GET_PARSE_JAVASCRIPT));
                        } else {
                            taskInfo.sections = new ArrayList<VideoSection>();
                            // At least one section is created even when the count is 0, so web
                            // parsing has section 0 to fill.
                            for (int i = 0; i < Math.max(1, parseJavascript.getSectionCount()); i++) {
                                VideoSection section = new VideoSection();
                                section.setNo(i);
                                taskInfo.sections.add(section);
                            }
                            // A known count with a direct url starts section 0 at once. Otherwise,
                            // for example a count of 0 with a page script, the url comes from the
                            // WebViews.
                            if (parseJavascript.getSectionCount() > 0 && !TextUtils.isEmpty(
                                    parseJavascript.getVideoUrl())) {
                                taskInfo.sections.get(0).setUrl(parseJavascript.getVideoUrl());
                                startNextSection();
                            } else {
                                javascriptParse();
                            }
                            updateTaskInfoFile();
                        }
                    }
                } else {
                    EventBus.getDefault().post(new VideoDownloadMessage(taskInfo, VideoDownloadMessage.TYPE_ERROR, VideoDownloadMessage.CODE_ERROR_GET_PARSE_JAVASCRIPT));
                }
            } else if (apiCall.getApi() == videoParsePlayUrlApi) {
                if (apiCall.isSucceeded() && apiCall.getData() != null) {
                    // -1 means no section is waiting, so a play-url result that arrives then is
                    // dropped.
                    if (parsingSectionNo != -1) {
                        VideoPlayInformation playInformation =
                                (VideoPlayInformation)apiCall.getData();
                        List<VideoPlayUrl> videoPlayUrls = playInformation.getPlayUrls();
                        VideoPlayUrl playUrl = null;
                        if (videoPlayUrls != null) {
                            for (VideoPlayUrl url : videoPlayUrls) {
                                // Matches the entry's number against parsingSectionNo, which
                                // equals both the section's index and its number.
                                if (url != null && url.getNumber() == parsingSectionNo) {
                                    playUrl = url;
                                    break;
                                }
                            }
                        }
                        if (playUrl != null) {
                            for (int i = 0; i < taskInfo.sections.size(); i++) {
                                VideoSection section = taskInfo.sections.get(i);
                                if (section != null && section.getNo() == parsingSectionNo) {
                                    taskInfo.sections.get(i).setUrl(playUrl.getUrl());
                                    updateTaskInfoFile();
                                    // startNextSection picks the first unfinished section, which
                                    // is this one because the earlier sections are complete.
                                    startNextSection();
                                    break;
                                }
                            }
                        } else {
                            EventBus.getDefault().post(new VideoDownloadMessage(taskInfo, VideoDownloadMessage.TYPE_ERROR, VideoDownloadMessage.CODE_ERROR_WRONG_PARSE_PLAY_URL));
                        }
                    }
                } else {
                    EventBus.getDefault().post(new VideoDownloadMessage(taskInfo, VideoDownloadMessage.TYPE_ERROR, VideoDownloadMessage.CODE_ERROR_GET_PARSE_PLAY_URL));
                }
            }
        }
    };

    /**
     * Exposed to both WebViews as "AndroidUtils"; page script calls setResult with JSON that maps
     * to VideoPlayUrl.
     */
    public class JavaScriptHandler {

        /**
         * Runs on a WebView background thread. The url always goes to section 0, the only one that
         * web parsing fills. JavaScript is switched off on both WebViews after any JSON that
         * parses, even one with an empty url, but a parse failure leaves it on.
         */
        @JavascriptInterface
        public void setResult(String json) {
            try {
                if (taskInfo.sections != null && taskInfo.sections.size() > 0) {
                    VideoPlayUrl url = DeserializerUtils.DEFAULT_OBJECT_MAPPER.readValue(json,
                            VideoPlayUrl.class);
                    if (!TextUtils.isEmpty(url.getUrl())) {
                        taskInfo.sections.get(0).setUrl(url.getUrl());
                        updateTaskInfoFile();
                        startNextSection();
                        webParseSuccees = true;
                    }
                }
                if (webView != null) {
                    webView.getSettings().setJavaScriptEnabled(false);
                }
                if (directParseWebView != null) {
                    directParseWebView.getSettings().setJavaScriptEnabled(false);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
