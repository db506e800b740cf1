/*
 * Checks the episode picker that queues downloads. The first test builds DownloadSelectionActivity
 * with a series fetched from the server, picks the second source and its first two episodes, and
 * waits until both episodes' tasks are complete and their files match the server store. While it
 * waits it keeps delivering to the services started by CachedInstall. The second test drives
 * AddDownloadTaskUtils directly: it lets the worker end, then adds an episode, to show that a
 * later addition still gets downloaded.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.api.SeriesShowApi;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.ocher.download.AddDownloadTaskUtils;
import tv.renvalio.android.ocher.download.CachedInstall;
import tv.renvalio.android.ocher.download.VideoData;

@RunWith(RobolectricTestRunner.class)
public class DownloadSelectionActivityTest {
    private static final String QQ_EPISODE_1 = "52e000000000000000000019";
    private static final String QQ_EPISODE_2 = "52e00000000000000000001a";
    @Rule
    public AppRule app = new AppRule();
    private final CachedInstall install = new CachedInstall();
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        // Every test needs the prepared install, so it is started before each one.
        install.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        install.services.destroy();
    }

    @Test
    public void cachesThePickedEpisodesOfTheChosenSource() throws Exception {
        // started as SeriesTVPlayView starts it, with the series of the series page
        Series series = new SeriesShowApi("52d000000000000000000011").call(context).getData();
        controller = Robolectric.buildActivity(DownloadSelectionActivity.class,
                new Intent(context, DownloadSelectionActivity.class).putExtra("series", series)).setup();
        Activity activity = controller.get();
        GridView sources = (GridView) activity.findViewById(R.id.videoSourceContainer);
        // Position and id 1 pick the second source in the grid.
        sources.performItemClick(sources.getChildAt(1), 1, 1); // 腾讯
        ListView episodes = (ListView) activity.findViewById(R.id.List);
        // Picks rows 0 and 1, the two episodes whose tasks are awaited below.
        shadowOf(episodes).performItemClick(0);
        shadowOf(episodes).performItemClick(1);
        activity.findViewById(R.id.DownloadButton).performClick();
        // The first picked row is relabelled as soon as the button is clicked, while row 2, never
        // picked, keeps its plain label.
        assertEquals("第1集（已离线）", episodes.getAdapter().getItem(0));
        assertEquals("第3集", episodes.getAdapter().getItem(2));

        app.idleUntil(() -> {
            install.services.deliver();
            return CachedInstall.isCompleted(QQ_EPISODE_1) && CachedInstall.isCompleted(QQ_EPISODE_2);
        });
        CachedInstall.assertCached(app.server.store, QQ_EPISODE_1);
        CachedInstall.assertCached(app.server.store, QQ_EPISODE_2);
    }

    @Test
    public void aWorkerThatHasEndedStartsAgainForAnEpisodeAddedLater() throws Exception {
        AddDownloadTaskUtils worker = new AddDownloadTaskUtils();
        // A null add followed by notifyLeaveActivity lets the worker end, and join waits up to ten
        // seconds for it.
        worker.addDownloadVideo(null);
        worker.notifyLeaveActivity();
        worker.join(10000);
        // Episode 1 of the series, with the single video id whose task is awaited below.
        VideoData episode = new VideoData("52d000000000000000000011", "星河长歌", 1, new String[] {QQ_EPISODE_1});
        episode.setTitle("第1集");
        // Added only after the worker has ended; the test passes only if this episode's task still
        // runs to completion.
        worker.addDownloadVideo(episode);
        app.idleUntil(() -> {
            install.services.deliver();
            return CachedInstall.isCompleted(QQ_EPISODE_1);
        });
    }
}
