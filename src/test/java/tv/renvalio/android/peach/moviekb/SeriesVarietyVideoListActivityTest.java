/*
 * Builds a variety series with its videos from the test server's store, opens
 * SeriesVarietyVideoListActivity on it, and taps an episode row found by its title. An episode
 * with a single source goes straight to WebVideoActivity and then to VideoPlayerActivity, and a
 * watch record is stored on the server. An episode with two sources shows a chooser first. onWifi
 * runs before each test, so both flows see a wifi connection.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.videolan.vlc.betav7neon.LibVLC;

import standin.Store;
import tv.renvalio.android.AppRule;
import tv.renvalio.android.StartedServices;
import tv.renvalio.android.app.VideoPlayerActivity;
import tv.renvalio.android.app.WebVideoActivity;
import tv.renvalio.android.app.YoukuVideoPlayerActivity;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.deserializer.DeserializerUtils;

/** A variety show's episodes by source and month; a tap asks for the ways to play the episode. */
@RunWith(RobolectricTestRunner.class)
public class SeriesVarietyVideoListActivityTest {
    @Rule
    public AppRule app = new AppRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void onWifi() {
        StartedServices.connect(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void aTappedEpisodePlaysInTheAppsPlayerAndCountsAsWatched() throws Exception {
        // This series has one source, so the tap leads to the web video screen with no chooser.
        Activity list = open("52d000000000000000000050"); // 声音的力量: source 腾讯 only
        tapEpisode(list, "第4期");
        // The tap first asks for the ways to play, so an activity is started only after that
        // answer comes in.
        app.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);

        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebVideoActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("52e000000000000000000055", web.getStringExtra("videoId"));
        assertEquals("http://v.qq.example/show/0050_20140328.html", web.getStringExtra("videoPageUrl"));
        assertEquals(2, web.getIntExtra("type", 0));
        assertEquals("腾讯", web.getStringExtra("source"));
        // A watch record of type 110600 for this video id must reach the server's activities.
        app.idleUntil(() -> app.server.store.first("activities", a -> a.path("t").asInt() == 110600
                && "52e000000000000000000055".equals(a.path("rid").asText())) != null);

        Activity webVideo = Robolectric.buildActivity(WebVideoActivity.class, web).setup().get();
        // WebVideoActivity starts the player only as main-looper time passes, so each poll moves
        // the looper on by 100 ms until it does.
        app.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(webVideo).peekNextStartedActivity() != null;
        });
        Intent player = shadowOf(webVideo).getNextStartedActivity();
        Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
        // Playback is confirmed through the LibVLC instance, and the store must then hold a file
        // under this video's path.
        app.idleUntil(LibVLC.getInstance(context)::isPlaying);
        assertNotNull(app.server.store.files.get("video/52e000000000000000000055/1/0"));
    }

    @Test
    public void aYoukuEpisodeOffersTwoWaysAndTheYoukuOneOpensItsPlayer() throws Exception {
        Activity list = open("52d000000000000000000040"); // 周末大冒险: 优酷 first, then 腾讯
        tapEpisode(list, "第8期");
        // A progress dialog shows while the ways are fetched; the wait ends when the latest dialog
        // is something else, the chooser.
        app.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter ways = chooser.getListView().getAdapter();
        assertEquals(2, ways.getCount());
        assertEquals("优酷", name(ways, 0, chooser));
        // The chooser lists the source's web page first and its own player second; item 1 picks
        // the player.
        assertEquals("优酷播放器", name(ways, 1, chooser));
        shadowOf(chooser).clickOnItem(1);

        Intent youku = shadowOf(list).getNextStartedActivity();
        assertEquals(YoukuVideoPlayerActivity.class.getName(), youku.getComponent().getClassName());
        // vid carries the episode's id at the source; title and source are passed with it.
        assertEquals("0040_20140228", youku.getStringExtra("vid"));
        assertEquals("第8期", youku.getStringExtra("title"));
        assertEquals("优酷", youku.getStringExtra("source"));
        Activity player = Robolectric.buildActivity(YoukuVideoPlayerActivity.class, youku).setup().get();
        // Idles the main looper so the player's content view is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView playerView = (TextView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("正在播放 0040_20140228", playerView.getText().toString());
    }

    /** The series as SeriesActivity hands it over: with its videos. */
    private Activity open(String seriesId) throws Exception {
        // Deep-copies the stored series so that adding videos leaves the store unchanged, then
        // embeds that series' videos and maps the tree to a Series in the form SeriesActivity
        // hands over.
        ObjectNode json = app.server.store.require("series", seriesId).deepCopy();
        json.set("videos", Store.array(app.server.store.where("videos", v -> seriesId.equals(v.path("seriesId").asText()))));
        Series series = DeserializerUtils.DEFAULT_OBJECT_MAPPER.treeToValue(json, Series.class);
        Intent intent = new Intent(context, SeriesVarietyVideoListActivity.class).putExtra("series", series);
        return Robolectric.buildActivity(SeriesVarietyVideoListActivity.class, intent).setup().get();
    }

    private static void tapEpisode(Activity list, String name) {
        // Idles first so the list has laid out its rows before they are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = (ViewGroup) list.findViewById(R.id.ListContainer);
        // Only the first list under ListContainer is searched, and only its laid-out children.
        ExpandableListView episodes = (ExpandableListView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < episodes.getChildCount(); i++) {
            View row = episodes.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.Title);
            // Only rows with a tag count as episodes; their titles end in ": " plus the name, so
            // 第4期 matches a title ending in ": 第4期".
            if (row.getTag() != null && title.getText().toString().endsWith(": " + name)) {
                row.performClick();
                return;
            }
        }
        // No laid-out row matched, so the test fails here instead of going on without a tap.
        throw new AssertionError("no episode " + name);
    }

    private static String name(ListAdapter ways, int position, AlertDialog chooser) {
        // Builds the chooser row again from the adapter to read its Name text.
        View row = ways.getView(position, null, chooser.getListView());
        return ((TextView) row.findViewById(R.id.Name)).getText().toString();
    }
}
