/*
 * Reuses the whole pick-and-queue flow of DownloadSelectionActivity and replaces only how videos
 * become rows. Rows come per source in the order SeriesUtils.sortVarietyVideos returns them, and
 * each row holds exactly one video. Two videos that share a number therefore stay separate rows,
 * unlike in the parent, where they are merged.
 */
package tv.renvalio.android.peach.moviekb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.renvalio.android.data.VarietyVideoSet;
import tv.renvalio.android.data.Video;
import tv.renvalio.android.misc.SeriesUtils;
import tv.renvalio.android.ocher.download.VideoData;

/**
 * Picks variety episodes of the series (extra "series") to cache: a source, then its episodes in
 * the order of the variety list (SeriesUtils.sortVarietyVideos), each titled by its name.
 */
public class DownloadVarietyActivity extends DownloadSelectionActivity {

    @Override
    protected Map<String, List<VideoData>> getEpisodes(List<Video> videos) {
        Map<String, VarietyVideoSet> videoSetMap = SeriesUtils.sortVarietyVideos(videos);
        Map<String, List<VideoData>> result = new LinkedHashMap<String, List<VideoData>>();
        for (String source : videoSetMap.keySet()) {
            List<VideoData> datas = new ArrayList<VideoData>();
            for (Video video : videoSetMap.get(source).getVideos()) {
                VideoData data = new VideoData(series.getId(), series.getName(), video.getNumber(),
                        new String[] {video.getId()});
                data.setTitle(video.getName());
                datas.add(data);
            }
            result.put(source, datas);
        }
        return result;
    }
}
