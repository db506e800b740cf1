/*
 * Finds and restores video download tasks on local storage, under a root folder that is read once
 * from the "DownlaodFilePath" preferences and then cached in a static field. resumeTaskInfo
 * rebuilds tasks from the video_info.json file inside each folder under the root's "cache/"
 * subfolder, and deletes any entry that has no such file. resumePreviousTaskInfo builds tasks from
 * loose .mp4 files in the root itself, grouping them by title and ordering them by the number in
 * the file name. setBasePath saves a new root and passes it to HHDownloadService.
 * isNetworkAvaliable decides whether mobile data may be used.
 */
package tv.renvalio.android.ocher.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tv.renvalio.android.data.deserializer.DeserializerUtils;
import tv.renvalio.android.misc.StorageUtils;
import tv.renvalio.hhdownloadmanager.constant.IntentKeyConstants.Types;
import tv.renvalio.hhdownloadmanager.service.HHDownloadService;
import tv.renvalio.peterson.network.NetworkUtils;

public class VideoDownloadUtils {
    /**
     * Null until getBasePath first reads the preference, and after that always ends with "/". All
     * callers in the process share it.
     */
    private static String basePath;

    /**
     * Used when no "path" preference has been stored.
     */
    private static final String DEFAULT_BASE_PATH = StorageUtils.FILE_ROOT + "/";
    /**
     * Group 2 is the digits just before ".mp4", at most 9 so that they fit an int (a longer
     * number is part of the title), and group 1 is everything before that "-":
     * "/root/show-3.mp4" gives "/root/show" and "3", and "a-1-2.mp4" gives "a-1" and "2".
     */
    private static final Pattern PREVIOUS_FILE_NAME_PATTERN = Pattern.compile("(.*?)-(\\d{1,9})\\.mp4$");

    /**
     * 获取下载任务
     */
    public static List<VideoDownloadTask.VideoDownloadTaskInfo> resumeTaskInfo(Context context) {
        // Collects one task per folder that can be parsed. Every other entry in the cache folder
        // is deleted, so this scan also cleans up the cache.
        List<VideoDownloadTask.VideoDownloadTaskInfo> result =
                new ArrayList<VideoDownloadTask.VideoDownloadTaskInfo>();

        File basePath = new File(getDownloadFolderPath(context));
        // listFiles returns null when the path is not a directory or cannot be read, and an empty
        // list is returned in that case.
        if (!basePath.exists() || basePath.listFiles() == null) {
            return result;
        }

        for (File file : basePath.listFiles()) {
            File videoFile = null;
            // Only a folder can hold video_info.json. A plain file leaves videoFile null and falls
            // through to the delete branch.
            if (file.isDirectory()) {
                videoFile = new File(file.getAbsoluteFile(), "video_info.json");
            }
            //可以找到当前目录中的video_info.json文件,就恢复里面的信息,否则删除文件夹
            if (videoFile != null && videoFile.exists()) {
                // A folder whose JSON fails to parse is logged and skipped but not deleted, so the
                // next call tries it again.
                try {
                    VideoDownloadTask.VideoDownloadTaskInfo task =
                            DeserializerUtils.DEFAULT_OBJECT_MAPPER.readValue(videoFile, VideoDownloadTask.VideoDownloadTaskInfo.class);
                    result.add(task);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (file.isDirectory()) {
                        // deleteDirectory removes the folder recursively. A failure is logged and
                        // the loop moves on to the next entry.
                        FileUtils.deleteDirectory(file);
                    } else if (file.isFile()) {
                        FileUtils.deleteQuietly(file);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Reads the root folder, not its "cache/" subfolder, and builds tasks that have only a title
     * and section file paths. It returns an empty list if the root is missing.
     */
    public static List<VideoDownloadTask.VideoDownloadTaskInfo> resumePreviousTaskInfo(Context context) {
        List<VideoDownloadTask.VideoDownloadTaskInfo> result =
                new ArrayList<VideoDownloadTask.VideoDownloadTaskInfo>();

        Map<String, SparseArray<String>> videoSectionsMap =
                new HashMap<String, SparseArray<String>>();

        File basePath = new File(getBasePath(context));
        if (basePath.exists() && basePath.listFiles() != null) {
            for (File file : basePath.listFiles()) {
                if (file.isFile() && file.getAbsolutePath().endsWith(".mp4")) {
                    String fileNamePath = file.getAbsolutePath();
                    // The pattern is anchored with $ and matched against the full absolute path,
                    // so group 1 still includes the directory part.
                    Matcher matcher = PREVIOUS_FILE_NAME_PATTERN.matcher(fileNamePath);
                    // Without a trailing number the title is the whole file name, extension
                    // included: "movie.mp4" becomes task "movie.mp4" with its single section in
                    // slot 0.
                    String title = FilenameUtils.getName(fileNamePath);
                    String no = null;
                    if (matcher.find()) {
                        // getName strips the directories from group 1: "/root/show-3.mp4" gives
                        // title "show".
                        title = FilenameUtils.getName(matcher.group(1));
                        no = matcher.group(2);
                    }
                    if (!videoSectionsMap.containsKey(title)) {
                        videoSectionsMap.put(title, new SparseArray<String>());
                    }

                    // An unnumbered file goes to slot 0. A repeated number, as in "show-03.mp4"
                    // and "show-3.mp4", overwrites the earlier path.
                    videoSectionsMap.get(title).put(no == null ? 0 : Integer.valueOf(no), fileNamePath);
                }
            }

            // Iteration over a HashMap, so the order of the returned tasks is not fixed.
            for (String title : videoSectionsMap.keySet()) {
                VideoDownloadTask.VideoDownloadTaskInfo task =
                        new VideoDownloadTask.VideoDownloadTaskInfo();

                task.setTitle(title);
                SparseArray<String> videoSections = videoSectionsMap.get(title);
                List<VideoSection> sections = new ArrayList<VideoSection>();
                // SparseArray keeps its keys sorted, so index order is file-number order. The
                // section number is the index, not the number in the file: show-2 and show-5
                // become sections 0 and 1.
                for (int i = 0; i < videoSections.size(); ++i) {
                    VideoSection section = new VideoSection();
                    section.setNo(i);
                    section.setFileName(videoSections.valueAt(i));

                    sections.add(section);
                }
                task.setSections(sections);

                result.add(task);
            }
        }

        return result;
    }

    /**
     * Downloads need Wi-Fi unless the "3G" flag in the "Setting" preferences is true, in which
     * case any connection is enough.
     */
    public static boolean isNetworkAvaliable(Context context) {
        //判断设置是否为允许3G下缓存
        SharedPreferences sharedPreferences = context.getSharedPreferences("Setting", 0);
        boolean isWifiOnly = true;
        if (sharedPreferences.getBoolean("3G",false)){
            isWifiOnly = false;
        }
        return isWifiOnly ? NetworkUtils.isWifiConnected(context) : NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Reads the preference only on the first call. Later preference changes are picked up only
     * through setBasePath.
     */
    public static String getBasePath(Context context) {
        if (basePath == null) {
            SharedPreferences sharedata = context.getSharedPreferences("DownlaodFilePath", 0);
            basePath = sharedata.getString("path", DEFAULT_BASE_PATH);
            if (!basePath.endsWith("/")) {
                basePath = basePath + "/";
            }
        }
        return basePath;
    }

    /**
     * Appends "/" before comparing, so "/a" and "/a/" count as the same root and nothing happens.
     */
    public static void setBasePath(String path, Context context) {
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        // Compares against the cached value, so getBasePath must have run before this call.
        if (!basePath.equals(path)) {
            File file = new File(path);
            if (!file.exists() || !file.isDirectory()) {
                // mkdir creates only the last folder of the path, so its parent must already
                // exist.
                file.mkdir();
            }
            SharedPreferences.Editor sharedata = context.getSharedPreferences("DownlaodFilePath", 0).edit();
            sharedata.putString("path", path);
            sharedata.apply();
            basePath = path;

            // The service is told the new root through the SET_ROOT_PATH type, after the
            // preference and the cache have been updated.
            Intent moveIntent = new Intent(context,HHDownloadService.class);
            moveIntent.putExtra("type", Types.SET_ROOT_PATH);
            moveIntent.putExtra("root_path", basePath);
            context.startService(moveIntent);
        }
    }

    /**
     * A root of "/a/" gives "/a/cache/".
     */
    public static String getDownloadFolderPath(Context context) {
        return getBasePath(context) + "cache/";
    }
}
