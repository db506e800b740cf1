/*
 * Builds a per-source list of numbered episodes from the series' videos and lets the user check
 * several episodes and queue them for download. onCreate gathers the video ids that already have
 * download tasks, filters the videos, and groups them through getEpisodes, which subclasses
 * override. It then keeps only the sources named in the series' source order. showEpisodes
 * rebuilds both the source grid and the episode list for one source, and download queues the
 * checked rows. The set of queued ids is shared by isCached, showEpisodes and download, so rows
 * already queued stay disabled.
 */
package tv.renvalio.android.peach.moviekb;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Video;
import tv.renvalio.android.ocher.download.AddDownloadTaskUtils;
import tv.renvalio.android.ocher.download.VideoData;
import tv.renvalio.android.ocher.download.VideoDownloadTask;
import tv.renvalio.android.ocher.download.VideoDownloadUtils;
import tv.renvalio.android.ocher.widget.VideoSourceSelectionAdapter;

/**
 * Picks TV episodes of the series (extra "series") to cache: a source, then its episodes by
 * number. Episodes already cached are marked and can't be picked again. Only videos that are
 * downloadable and of type 0 are offered, as on the movie page.
 */
public class DownloadSelectionActivity extends BaseActivity {
    protected Series series;
    /**
     * Keeps getEpisodes' source order. The shown list of sources follows videoSourceOrder instead.
     */
    private final Map<String, List<VideoData>> episodeMap = new LinkedHashMap<String, List<VideoData>>();
    private final List<String> videoSources = new ArrayList<String>();
    /**
     * Video ids that already have a download task. It is filled once from the saved tasks, then
     * grows locally after each download so the list need not re-read the tasks.
     */
    private final Set<String> taskVideoIds = new HashSet<String>();
    private String selectedVideoSource;
    /**
     * The rows of the source now shown. Row positions in episodeList index straight into this
     * list.
     */
    private List<VideoData> episodes = new ArrayList<VideoData>();
    private GridView videoSourceView;
    private ListView episodeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_selection);

        series = (Series) getIntent().getSerializableExtra("series");
        findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.Title)).setText(series.getName());

        for (VideoDownloadTask.VideoDownloadTaskInfo taskInfo : VideoDownloadUtils.resumeTaskInfo(getApplicationContext())) {
            taskVideoIds.add(taskInfo.getVideoId());
        }
        List<Video> videos = new ArrayList<Video>();
        if (series.getVideos() != null) {
            for (Video video : series.getVideos()) {
                if (video.getDownloadable() && video.getT().equals(Video.TYPE_NORMAL)) {
                    videos.add(video);
                }
            }
        }
        // A source that is missing from videoSourceOrder is never offered, even when it has
        // episodes. If the order is null, no source is offered and the toast below is shown.
        episodeMap.putAll(getEpisodes(videos));
        if (series.getVideoSourceOrder() != null) {
            for (String videoSource : series.getVideoSourceOrder()) {
                if (episodeMap.containsKey(videoSource)) {
                    videoSources.add(videoSource);
                }
            }
        }

        videoSourceView = (GridView) findViewById(R.id.videoSourceContainer);
        videoSourceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEpisodes(videoSources.get(position));
            }
        });
        episodeList = (ListView) findViewById(R.id.List);
        // Multiple choice lets getCheckedItemPositions in download report every ticked row at
        // once.
        episodeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.DownloadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });

        // The first source in videoSourceOrder that has episodes is shown first.
        if (videoSources.size() > 0) {
            showEpisodes(videoSources.get(0));
        } else {
            Toast.makeText(this, "暂无片源，添加离线失败:)", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The episodes of each source, by number; the title names the episode ("第3集").
     */
    protected Map<String, List<VideoData>> getEpisodes(List<Video> videos) {
        // Maps source to number to ids, so episodes are grouped per source and sorted by number.
        // Example: a source with (number 2, id x), (number 1, id y) and (number 2, id z) gives
        // {1:[y], 2:[x, z]}. That becomes two rows: episode 1 holding y, and episode 2 holding
        // both x and z.
        Map<String, TreeMap<Integer, List<String>>> numbers = new LinkedHashMap<String, TreeMap<Integer, List<String>>>();
        for (Video video : videos) {
            if (!numbers.containsKey(video.getSource())) {
                numbers.put(video.getSource(), new TreeMap<Integer, List<String>>());
            }
            TreeMap<Integer, List<String>> videoIds = numbers.get(video.getSource());
            if (!videoIds.containsKey(video.getNumber())) {
                videoIds.put(video.getNumber(), new ArrayList<String>());
            }
            videoIds.get(video.getNumber()).add(video.getId());
        }
        Map<String, List<VideoData>> result = new LinkedHashMap<String, List<VideoData>>();
        for (String source : numbers.keySet()) {
            List<VideoData> datas = new ArrayList<VideoData>();
            for (Map.Entry<Integer, List<String>> entry : numbers.get(source).entrySet()) {
                // Every video sharing a number goes into one VideoData. Picking that row queues
                // all of its ids together.
                VideoData data = new VideoData(series.getId(), series.getName(), entry.getKey(),
                        entry.getValue().toArray(new String[0]));
                data.setTitle("第" + entry.getKey() + "集");
                datas.add(data);
            }
            result.put(source, datas);
        }
        return result;
    }

    /**
     * A row counts as cached if any one of its ids is queued, not only if all of them are.
     */
    private boolean isCached(VideoData data) {
        for (String videoId : data.getVideos()) {
            if (taskVideoIds.contains(videoId)) {
                return true;
            }
        }
        return false;
    }

    private void showEpisodes(String videoSource) {
        selectedVideoSource = videoSource;
        // A new adapter is built on each switch so the grid can mark the chosen source.
        videoSourceView.setAdapter(new VideoSourceSelectionAdapter(this, videoSources, videoSource));
        episodes = episodeMap.get(videoSource);
        List<String> names = new ArrayList<String>();
        for (VideoData data : episodes) {
            names.add(isCached(data) ? data.getTitle() + "（已离线）" : data.getTitle());
        }
        // Clears the ticks from the previous source. Otherwise positions ticked there would stay
        // checked and be read against this source's rows.
        episodeList.clearChoices();
        episodeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names) {
            @Override
            public boolean isEnabled(int position) {
                // Disabled rows can't be clicked, so a cached episode can't be ticked and queued
                // twice.
                return !isCached(episodes.get(position));
            }
        });
    }

    private void download() {
        List<VideoData> picked = new ArrayList<VideoData>();
        SparseBooleanArray checked = episodeList.getCheckedItemPositions();
        // Only positions below episodes.size() are read, which covers exactly the rows of the
        // current source.
        for (int i = 0; i < episodes.size(); i++) {
            if (checked.get(i)) {
                picked.add(episodes.get(i));
            }
        }
        // The user gets a toast and nothing is queued when no row is ticked.
        if (picked.size() == 0) {
            Toast.makeText(this, "请选择要离线的视频", Toast.LENGTH_SHORT).show();
            return;
        }
        // One worker per request: it sends what it was given, then ends.
        AddDownloadTaskUtils addDownloadTaskUtils = new AddDownloadTaskUtils();
        addDownloadTaskUtils.addDownloadVideos(picked);
        addDownloadTaskUtils.notifyLeaveActivity();
        // Marks the new ids locally so the redraw below shows these rows as cached and disabled
        // straight away.
        for (VideoData data : picked) {
            taskVideoIds.addAll(Arrays.asList(data.getVideos()));
        }
        // Redrawing the current source also clears the ticks, so the same rows can't be sent
        // again.
        showEpisodes(selectedVideoSource);
        Toast.makeText(this, "已添加" + picked.size() + "个离线任务", Toast.LENGTH_SHORT).show();
    }
}
