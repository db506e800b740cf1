/*
 * Two helpers over series data. getCategory turns a series' category tags into an
 * underscore-joined string of slugs through a fixed name-to-slug map. sortVarietyVideos groups
 * videos by their source into VarietyVideoSet buckets and orders each bucket in descending order.
 * A video with a null or zero published time switches its whole bucket from published-time order
 * to number order.
 */
package tv.renvalio.android.misc;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.data.VarietyVideoSet;
import tv.renvalio.android.data.Video;

public class SeriesUtils {

    /**
     * Keys must match tag names exactly; any other name has no slug.
     */
    private static final HashMap<String, String> cateMap = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;
        {
            put("电视剧", "tvplay");
            put("电影", "movie");
            put("综艺", "variety");
            put("动漫", "anime");
            put("纪录片", "documentary");
        }
    };

    public static String getCategory(Series series) {
        String category = "";
        StringBuilder cate = new StringBuilder();
        // A null series, a null tag list and an empty tag list all return the empty string.
        List<Tag> tCate = series == null ? null : series.getTagsOfType(Tag.TYPE_SERIES_CATEGORY);
        if(series == null || tCate == null || tCate.size() == 0) {
            return category;
        }
        for(int i=0; i<tCate.size(); i++) {
            // A name outside the map adds nothing, not "null".
            String slug = cateMap.get(tCate.get(i).getName());
            cate.append(slug == null ? "" : slug);
            // The separator goes only between entries, so tags [电影, 综艺] give "movie_variety", and
            // an unmapped tag still leaves its underscore: [电影, X] gives "movie_".
            if(i+1 < tCate.size()) {
                cate.append("_");
            }
        }
        category = cate.toString();
        return category;
    }

    /**
     * 根据video中的source对视屏进行分组，并对分组内的视频进行排序
     */
    public static Map<String,VarietyVideoSet> sortVarietyVideos (List<Video> videos) {
        Map<String,VarietyVideoSet> videoSetMap =
            new HashMap<String, VarietyVideoSet>();
        if (videos != null && videos.size() != 0) {
            for (Video video: videos) {
                String key = video.getSource();
                // Videos whose source is null or empty are dropped rather than grouped.
                if (TextUtils.isEmpty(key))
                    continue;
                if (!videoSetMap.containsKey(key)) {
                    videoSetMap.put(key, new VarietyVideoSet());
                }
                videoSetMap.get(key).getVideos().add(video);
                //判断是否按发布时间排序
                if (video.getPublishedTime() == null || video.getPublishedTime().longValue() == 0l) {
                    // The flag is cleared here and never set back, so a single untimed video
                    // decides how its whole bucket sorts.
                    videoSetMap.get(key).setShowWithTime(false);
                }
            }
            Set<String> keys = videoSetMap.keySet();
            for (String key: keys) {
                //按时间排序
                if (videoSetMap.get(key).isShowWithTime()) {
                    Collections.sort(videoSetMap.get(key).getVideos(), new Comparator<Video>() {
                        @Override
                        public int compare(Video v1, Video v2) {
                            // Unboxing happens only in buckets whose flag is still set, and a null
                            // time would have cleared that flag.
                            long v1time = v1.getPublishedTime();
                            long v2time = v2.getPublishedTime();
                            // An explicit three-way comparison avoids the overflow that
                            // subtracting longs could cause. Larger times sort first, so the
                            // newest video leads.
                            return (v1time == v2time ? 0 : (v1time < v2time ? 1 : -1));
                        }
                    });
                //按期数倒序排列
                } else {
                    Collections.sort(videoSetMap.get(key).getVideos(), new Comparator<Video>() {
                        @Override
                        public int compare(Video v1, Video v2) {
                            // The same three-way compare puts higher numbers first, so numbers 3,
                            // 10 and 7 sort to 10, 7, 3.
                            int v1Num = v1.getNumber();
                            int v2Num = v2.getNumber();
                            return (v1Num == v2Num ? 0 : (v1Num < v2Num ? 1 : -1));
                        }
                    });
                }
            }
        }
        return videoSetMap;
    }
}
