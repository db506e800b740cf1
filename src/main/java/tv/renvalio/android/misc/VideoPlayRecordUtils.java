/*
 * Keeps a history of video play records as one list, stored in the "VideoPlayer.PlayRecord"
 * setting through DataMgr. A lookup compares each stored record, using VideoPlayRecord.equals,
 * with a record built from just the page URL. Saving reads the whole list, moves the record to the
 * end, drops the oldest entries beyond 200, and writes the list back as a new Setting.
 */
package tv.renvalio.android.misc;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.Setting;
import tv.renvalio.android.data.VideoPlayRecord;

public class VideoPlayRecordUtils {
    private static final int VIDEO_PLAY_RECORD_LIMIT = 200;

    public static VideoPlayRecord getVideoPlayRecordByVideoPageUrl(String videoPageUrl) {
        Setting vprSetting = DataMgr.getInstance().getSetting("VideoPlayer.PlayRecord");
        // A missing setting or a null list is treated as an empty history.
        List<VideoPlayRecord> videoPlayRecords
                = vprSetting != null && vprSetting.getListValue() != null ?
                (List<VideoPlayRecord>) vprSetting.getListValue() : new ArrayList<VideoPlayRecord>();

        for (VideoPlayRecord tVideoPlayRecord : videoPlayRecords) {
            if (tVideoPlayRecord.equals(new VideoPlayRecord(videoPageUrl))) {
                return tVideoPlayRecord;
            }
        }

        return null;
    }

    public static void saveVideoPlayRecord(VideoPlayRecord videoPlayRecord) {
        Setting vprSetting = DataMgr.getInstance().getSetting("VideoPlayer.PlayRecord");
        List<VideoPlayRecord> videoPlayRecords
                = vprSetting != null && vprSetting.getListValue() != null ?
                (List<VideoPlayRecord>) vprSetting.getListValue() : new ArrayList<VideoPlayRecord>();

        // Any equal record already in the list is removed first, so saving again moves the entry
        // to the end instead of adding a second copy.
        videoPlayRecords.remove(videoPlayRecord);
        videoPlayRecords.add(videoPlayRecord);

        // Example: with 200 records stored, adding a new one makes 201, so index 0, the record
        // saved longest ago, is dropped.
        while (videoPlayRecords.size() > VIDEO_PLAY_RECORD_LIMIT) {
            videoPlayRecords.remove(0);
        }

        DataMgr.getInstance().updateSetting(new Setting("VideoPlayer.PlayRecord", videoPlayRecords));
    }
}
