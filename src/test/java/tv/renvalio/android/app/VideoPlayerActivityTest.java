/*
 * Drives the video playing flow under Robolectric: play builds the selection, runs
 * WebVideoActivity until it starts VideoPlayerActivity, and waits for LibVLC to play. Tests then
 * advance the main looper's clock with idle to let playback time pass, and use AppRule.idleUntil
 * where work runs on background threads or the server must record something. LibVLC is a
 * process-wide instance that AppRule resets, so each test fetches it afresh. The server's store
 * shows fetched files as "video/<id>/<quality>/<section>" keys.
 */
package tv.renvalio.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.vlc.betav7neon.LibVLC;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.StartedServices;
import tv.renvalio.android.api.VideoParsePlayUrlApi;
import tv.renvalio.android.api.VideoPlaySelectionApi;
import tv.renvalio.android.data.VideoParseJavascript;
import tv.renvalio.android.data.VideoPlayRecord;
import tv.renvalio.android.data.VideoPlaySelectionItem;
import tv.renvalio.android.misc.VideoPlayRecordUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.widget.VideoLoader;
import tv.renvalio.peterson.network.NetworkUtils;

/**
 * Playing a TV episode as SeriesActivity starts it: its play selection, WebVideoActivity with the
 * selection's parse data, then VideoPlayerActivity over the stand-in media host.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private static final String SERIES_ID = "52d000000000000000000024"; // 都市之光, TV, source 腾讯
    private static final String EPISODE_1 = "52e000000000000000000026";
    private static final String EPISODE_2 = "52e000000000000000000027";
    /**
     * The page of episode 1; the play selection's URL carries it, and the play record is looked up
     * by it.
     */
    private static final String PAGE_1 = "http://v.qq.example/show/0024_1.html";

    @Rule
    public AppRule app = new AppRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void onWifi() {
        // On mobile data the player shows a data warning after 5 s, as a later test checks, so
        // every other test runs on Wi-Fi.
        StartedServices.connect(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void playsTheFirstSectionOfAnEpisodeAndReportsItsStream() throws Exception {
        Activity player = play(EPISODE_1, 1).get();
        LibVLC vlc = LibVLC.getInstance(context);

        assertTrue(text(player, R.id.player_overlay_title).startsWith("（第 1 段 / 共 2 段）"));
        assertEquals(View.GONE, player.findViewById(R.id.loading_progress_bar).getVisibility());
        // Each section of the served media lasts 300000 ms, five minutes; later tests build on
        // that length.
        assertEquals(300000, vlc.getLength());
        assertNotEquals(0, player.findViewById(R.id.player_surface).getLayoutParams().width);
        // Playing section index 0 at the first quality made the server record that file.
        assertNotNull(app.server.store.files.get("video/" + EPISODE_1 + "/1/0"));

        // After 11 s of clock time the stream's URL is reported through a background call, so the
        // test waits until the server has stored it.
        idle(Duration.ofSeconds(11));
        app.idleUntil(() -> !app.server.store.all("cachedVideoUrls").isEmpty());
        assertEquals("http://media.example/@/video/" + EPISODE_1 + "/1/0",
                app.server.store.all("cachedVideoUrls").get(0).path("url").asText());
    }

    @Test
    public void movesToTheNextSectionSwitchesQualityThereAndPausesAndResumes() throws Exception {
        Activity player = play(EPISODE_1, 1).get();
        LibVLC vlc = LibVLC.getInstance(context);

        player.findViewById(R.id.player_overlay_next).performClick();
        // The next section is the second file at the same quality; waiting for both playback and
        // the fetch keeps the later clicks from racing the load.
        app.idleUntil(() -> vlc.isPlaying() && app.server.store.files.containsKey("video/" + EPISODE_1 + "/1/1"));

        player.findViewById(R.id.QualityText).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Button2 of the quality popup is the high-quality choice, checked by its label before it
        // is clicked.
        TextView high = (TextView) popup.getContentView().findViewById(R.id.Button2);
        assertEquals("高清", high.getText().toString());
        high.performClick();
        // Switching quality reloads the current section, not the first one: the key moves from
        // quality 1 to 2 at section index 1.
        app.idleUntil(() -> vlc.isPlaying() && app.server.store.files.containsKey("video/" + EPISODE_1 + "/2/1"));
        assertEquals("高清", text(player, R.id.QualityText));
        assertTrue(text(player, R.id.player_overlay_title).startsWith("（第 2 段 / 共 2 段）"));

        View playPause = player.findViewById(R.id.player_overlay_play);
        playPause.performClick();
        // Runs the tasks the click posted without moving the clock.
        idle(Duration.ZERO);
        assertTrue(!vlc.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(playPause.getBackground()).getCreatedFromResId());
        long paused = vlc.getTime();
        idle(Duration.ofSeconds(5));
        // Five seconds of clock time while paused leave the position unchanged.
        assertEquals(paused, vlc.getTime());
        playPause.performClick();
        idle(Duration.ZERO);
        assertTrue(vlc.isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.getBackground()).getCreatedFromResId());
    }

    @Test
    public void leavingSavesThePlayRecordAndTheNextPlayResumesFromIt() throws Exception {
        ActivityController<? extends Activity> first = play(EPISODE_1, 1);
        LibVLC vlc = LibVLC.getInstance(context);
        first.get().findViewById(R.id.player_overlay_next).performClick();
        app.idleUntil(() -> vlc.isPlaying() && app.server.store.files.containsKey("video/" + EPISODE_1 + "/1/1"));
        idle(Duration.ofSeconds(60));
        // Pausing, stopping and destroying the activity is what writes the play record.
        first.pause().stop().destroy();

        VideoPlayRecord record = VideoPlayRecordUtils.getVideoPlayRecordByVideoPageUrl(PAGE_1);
        // Sections are counted from 0 here, so 1 is the second section.
        assertEquals(1, record.getSection());
        // 60 s into a 300 s section: 60000 / 300000 = 0.2.
        assertEquals(0.2f, record.getPosition(), 0.01f);
        // Played time adds the whole first section, 300000 ms, to the 60000 ms of the second.
        assertEquals(300000 + 60000, record.getPlayedTime(), 1000);
        // The stored record hashes equal to a new record made from the page URL alone.
        assertEquals(new VideoPlayRecord(PAGE_1).hashCode(), record.hashCode());

        // Playing the same episode again resumes from the record: second section, about 60 s in,
        // with the resume toast.
        Activity again = play(EPISODE_1, 1).get();
        assertTrue(text(again, R.id.player_overlay_title).startsWith("（第 2 段 / 共 2 段）"));
        assertEquals("接着上次继续播放 ...", ShadowToast.getTextOfLatestToast());
        assertEquals(60000, vlc.getTime(), 1000);
    }

    /** A page's parse script, which reports the play URL through the AndroidUtils bridge. */
    @Test
    public void theWebPageGetsTheParseScriptStaysOnItsSiteAndItsResultStartsThePlayer() throws Exception {
        // Without extras the activity finishes at once and registers no JavaScript bridge.
        Activity noPage = Robolectric.buildActivity(WebVideoActivity.class, new Intent(context, WebVideoActivity.class)).setup().get();
        assertTrue(noPage.isFinishing());
        assertNull(shadowOf((WebView) noPage.findViewById(R.id.Web)).getJavascriptInterface("AndroidUtils"));

        VideoParseJavascript script = new VideoParseJavascript();
        script.setVideoId(EPISODE_1);
        script.setScript("AndroidUtils.setResult(parse())");
        Intent intent = new Intent(context, WebVideoActivity.class).putExtra("videoId", EPISODE_1)
                .putExtra("videoPageUrl", PAGE_1).putExtra("videoParseScript", script);
        Activity web = Robolectric.buildActivity(WebVideoActivity.class, intent).setup().get();
        WebView page = (WebView) web.findViewById(R.id.Web);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A link to another site is not followed; the last loaded URL stays the episode page.
        client.shouldOverrideUrlLoading(page, "http://elsewhere.example/");
        assertEquals(PAGE_1, shadowOf(page).getLastLoadedUrl());
        client.onPageFinished(page, PAGE_1);
        // When the page finishes, the parse script is run by loading it as a javascript: URL.
        assertEquals("javascript:AndroidUtils.setResult(parse())", shadowOf(page).getLastLoadedUrl());

        WebVideoActivity.JavaScriptHandler bridge = (WebVideoActivity.JavaScriptHandler) shadowOf(page).getJavascriptInterface("AndroidUtils");
        // A "null" result starts nothing; otherwise the check below would read the wrong intent,
        // since getNextStartedActivity returns the earliest start not yet taken.
        bridge.setResult("null");
        String url = "http://media.example/@/video/" + EPISODE_1 + "/1/0";
        bridge.setResult("{\"url\": \"" + url + "\"}");
        // Lets any work the bridge posted to the main thread run before the check.
        idle(Duration.ZERO);
        assertEquals(url, shadowOf(web).getNextStartedActivity().getStringExtra("videoPlayUrl"));
    }

    @Test
    public void theEndOfAnEpisodeOffersTheNextOne() throws Exception {
        Activity player = play(EPISODE_1, 1).get();
        LibVLC vlc = LibVLC.getInstance(context);
        // 301 s passes the first 300 s section, after which the second loads; a further 301 s ends
        // the episode.
        idle(Duration.ofSeconds(301));
        app.idleUntil(() -> vlc.isPlaying() && app.server.store.files.containsKey("video/" + EPISODE_1 + "/1/1"));
        idle(Duration.ofSeconds(301));

        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否继续播放下一集", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting ends the player, which has started WebVideoActivity for episode 2.
        app.idleUntil(player::isFinishing);

        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(WebVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EPISODE_2, next.getStringExtra("videoId"));
        assertEquals("http://v.qq.example/show/0024_2.html", next.getStringExtra("videoPageUrl"));
        // The episode number travels in the "section" extra, as play puts it for episode 1.
        assertEquals(2, next.getIntExtra("section", 0));
    }

    @Test
    public void slidingTheRightHalfSetsTheVolumeAndTheLeftHalfTheBrightness() throws Exception {
        Activity player = play(EPISODE_1, 1).get();
        AudioManager audio = context.getSystemService(AudioManager.class);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int width = player.getWindowManager().getDefaultDisplay().getWidth();
        int height = player.getWindowManager().getDefaultDisplay().getHeight();

        // An upward slide on the right quarter of the screen, from three quarters to one quarter
        // of the height, raises the music volume.
        slide(player, width * 3 / 4, height * 3 / 4, height / 4);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > before);
        assertEquals("音量：" + audio.getStreamVolume(AudioManager.STREAM_MUSIC), text(player, R.id.player_voice_text));

        slide(player, width / 4, height * 3 / 4, height / 4);
        // The same slide on the left quarter sets brightness to its maximum, 1.0, shown as 100.
        assertEquals(1.0f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("亮度：100", text(player, R.id.player_voice_text));
        // The volume and brightness overlay hides itself one second after the slide.
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, player.findViewById(R.id.player_voice_layout).getVisibility());
    }

    @Test
    public void onMobileDataTheWarningComesAfterFiveSecondsAndCanPause() throws Exception {
        // Overrides the Wi-Fi set in onWifi before the player starts.
        StartedServices.connect(ConnectivityManager.TYPE_MOBILE);
        Activity player = play(EPISODE_1, 1).get();
        LibVLC vlc = LibVLC.getInstance(context);
        idle(Duration.ofSeconds(5));

        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您正在使用2G/3G网络,继续播放会产生流量费用", shadowOf(warning).getMessage().toString());
        // The negative button chooses to pause rather than go on over mobile data.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(!vlc.isPlaying());
        assertEquals("已暂停", text(player, R.id.player_overlay_info));
    }

    @Test
    public void aFailingSectionRequestRetriesUntilSupersededOrReleased() throws Exception {
        // An id whose section request fails, so the loader keeps retrying.
        VideoLoader loader = new VideoLoader(context, new VideoParsePlayUrlApi(new String[] { "52e0000000000000000000ff" }));
        long before = retrying(); // an earlier test's request may still retry
        loader.loadSection(0);
        // Loading section 1 supersedes section 0, so only one retrying thread is added to the
        // earlier count.
        loader.loadSection(1);
        app.idleUntil(() -> retrying() == before + 1);
        // Releasing the loader ends its retrying thread, bringing the count back.
        loader.release();
        app.idleUntil(() -> retrying() == before);
    }

    /** The threads that run a VideoLoader request. */
    private static long retrying() {
        // Counts live threads with a frame in the run method of a class nested in VideoLoader,
        // which is how a request in progress shows.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(e ->
                e.getClassName().startsWith(VideoLoader.class.getName() + "$") && e.getMethodName().equals("run"))).count();
    }

    /**
     * What SeriesActivity does for an episode: the play selection, then WebVideoActivity with the one
     * way's page and parse data; WebVideoActivity starts the player, which then plays.
     */
    private ActivityController<? extends Activity> play(String videoId, int episode) throws Exception {
        VideoPlaySelectionApi selection = new VideoPlaySelectionApi(new String[] { videoId });
        // Both players' prefixes are offered; the server still answers with exactly one way,
        // through WebVideoActivity.
        selection.setPlayableUrlPrefixes(new String[] {
                VideoPlayerActivity.getPlayableUrlPrefixes(),
                YoukuVideoPlayerActivity.getPlayableUrlPrefixes() });
        VideoPlaySelectionItem[] ways = selection.call(context).getData();
        assertEquals(1, ways.length);
        assertTrue(ways[0].getUrl().startsWith("intent://" + WebVideoActivity.class.getName()));
        List<String> urls = NetworkUtils.getQueryParams(ways[0].getUrl()).get("url");

        Intent intent = new Intent(context, WebVideoActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoPageUrl", urls.get(0));
        intent.putExtra("section", episode);
        intent.putExtra("source", "腾讯");
        intent.putExtra("seriesId", SERIES_ID);
        intent.putExtra("seriesName", "都市之光");
        intent.putExtra("type", 3);
        intent.putExtra("videoParseScript", ways[0].getPlayInfo());
        Activity web = Robolectric.buildActivity(WebVideoActivity.class, intent).setup().get();
        // One second of clock time lets WebVideoActivity run its parse and start the player,
        // finishing itself.
        idle(Duration.ofSeconds(1));
        assertTrue(web.isFinishing());
        Intent playerIntent = shadowOf(web).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), playerIntent.getComponent().getClassName());

        // setup takes the activity through resume and makes it visible; playback starts later, so
        // the test waits until LibVLC plays.
        ActivityController<? extends Activity> player = Robolectric.buildActivity(VideoPlayerActivity.class, playerIntent)
                .setup();
        LibVLC vlc = LibVLC.getInstance(context);
        app.idleUntil(vlc::isPlaying);
        return player;
    }

    private static void slide(Activity activity, float x, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Worked: from 1200 to 400 the five moves land at 1040, 880, 720, 560 and 400, 20 ms
        // apart, with the up at 120 ms.
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration, running every task that becomes due;
        // Duration.ZERO runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
