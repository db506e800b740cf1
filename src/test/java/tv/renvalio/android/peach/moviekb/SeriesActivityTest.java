/*
 * Covers SeriesActivity across three kinds of series held in the test server's store. It checks
 * the header content for each kind, following and unfollowing, the topic list and its modes,
 * brief-comment tag votes and paging, and the more-menu actions. open() waits for the Main view to
 * become visible, which the tests take as the series having loaded. The screen holds most of its
 * content in header views of topicListView, so head() searches each header for a view id, while
 * rows() and row() read the wrapped topic adapter beneath them. Effects on the server are checked
 * by polling app.server.store.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Store;
import tv.renvalio.android.AppRule;
import tv.renvalio.android.api.SeriesShowApi;

@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {
    /**
     * Ids of series in the server store, used as a TV series with episodes, a movie with
     * brief-comment tags and a variety show with dated episodes.
     */
    private static final String TV = "52d000000000000000000011";
    private static final String MOVIE = "52d00000000000000000002d";
    private static final String VARIETY = "52d000000000000000000040";

    @Rule
    public AppRule app = new AppRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private SeriesActivity open(Intent intent) throws Exception {
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
        // The tests read headers only after Main is visible, which marks the series as loaded.
        app.idleUntil(() -> activity.findViewById(R.id.Main).getVisibility() == View.VISIBLE);
        return activity;
    }

    private SeriesActivity open(String seriesId) throws Exception {
        // Opening by id makes the activity fetch the series itself; the movie case below passes an
        // already loaded Series instead.
        return open(new Intent(context, SeriesActivity.class).putExtra("seriesId", seriesId));
    }

    /** A view in the list's head items. */
    private static View head(SeriesActivity activity, int id) {
        ListView list = (ListView) activity.findViewById(R.id.topicListView);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // For header positions HeaderViewListAdapter gives back the header views themselves, so
        // the view found is the live one and clicks on it reach the activity. If no header has the
        // id, the method returns null and the caller fails.
        for (int i = 0; i < adapter.getHeadersCount(); i++) {
            View found = adapter.getView(i, null, list).findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    /** The rows of the topic list below the head items, as laid out by the list. */
    private static int rows(SeriesActivity activity) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.topicListView)).getAdapter();
        // Only the wrapped adapter is counted, so headers and the loading footer are left out; in
        // a two-column mode one row holds two topics.
        return adapter.getWrappedAdapter().getCount();
    }

    private static ViewGroup row(SeriesActivity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.topicListView);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Asks the wrapped adapter for a new row view with no convertView, so the index is a
        // position in the topic list, not in the whole ListView.
        return (ViewGroup) adapter.getWrappedAdapter().getView(row, null, list);
    }

    private ObjectNode series(String id) {
        // Returns the live store object, so server changes made by the app show up here, and edits
        // made by a test before opening change what the server answers.
        return app.server.store.get("series", id);
    }

    @Test
    public void opensEachKindOfSeriesWithItsView() throws Exception {
        SeriesActivity tv = open(TV);
        assertEquals("星河长歌", ((TextView) tv.findViewById(R.id.Title)).getText().toString());
        ViewGroup episodes = (ViewGroup) head(tv, R.id.EpisodeList);
        // Seven episodes in rows of five make two rows: the second button of the first row reads
        // 2, and the second button of the second row is episode 5+2, reading 7.
        assertEquals("episodes 1-7 in rows of 5", 2, episodes.getChildCount());
        assertEquals("2", ((TextView) episodes.getChildAt(0).findViewById(R.id.Button2)).getText().toString());
        assertEquals("7", ((TextView) episodes.getChildAt(1).findViewById(R.id.Button2)).getText().toString());

        SeriesActivity movie = open(new Intent(context, SeriesActivity.class)
                .putExtra("series", new SeriesShowApi(MOVIE).call(context).getData()));
        assertEquals(View.VISIBLE, head(movie, R.id.NormalEpisodeButton).getVisibility());
        assertEquals(View.VISIBLE, head(movie, R.id.ClipEpisodeButton2).getVisibility());

        SeriesActivity variety = open(VARIETY);
        ViewGroup latest = (ViewGroup) head(variety, R.id.VideoContainerLinearLayout);
        // Only the latest seven of the first source's eight episodes are shown, newest first, so
        // the first one ends with 第8期.
        assertEquals("the latest 7 of 优酷's 8", 7, latest.getChildCount());
        assertTrue(((TextView) latest.getChildAt(0).findViewById(R.id.Title)).getText().toString().endsWith("第8期"));
    }

    @Test
    public void followThenUnfollowSwitchesTheButtonAndTheCount() throws Exception {
        SeriesActivity activity = open(TV);
        View follow = head(activity, R.id.FollowButton);
        View unfollow = head(activity, R.id.UnFollowButton);

        // The button switches at once, before the server answers; the stored followCount then
        // rises from 1520 to 1521, and falls back after unfollowing.
        follow.performClick();
        assertEquals(View.VISIBLE, unfollow.getVisibility());
        app.idleUntil(() -> series(TV).path("followCount").asInt() == 1521);

        unfollow.performClick();
        assertEquals(View.VISIBLE, follow.getVisibility());
        app.idleUntil(() -> series(TV).path("followCount").asInt() == 1520);
        // Neither call leaves a record in the activities collection.
        assertTrue(app.server.store.all("activities").isEmpty());
    }

    @Test
    public void stickyTopicsShowTheirMarksAndImagesAndAreLeftOutOfTheList() throws Exception {
        SeriesActivity activity = open(TV);
        // Sticky topics go into a header container and the rest fill the list, so the wait is on
        // the list rows.
        app.idleUntil(() -> rows(activity) > 0);

        ViewGroup sticky = (ViewGroup) head(activity, R.id.TopicContainer);
        assertEquals(2, sticky.getChildCount());
        // Topic views are tagged with their topic id, so findViewWithTag picks each sticky topic
        // whatever the order.
        View guide = sticky.findViewWithTag("530000000000000000000059");
        assertEquals("selected, not popular", View.VISIBLE, guide.findViewById(R.id.SelectedMark).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.PopularMark).getVisibility());
        View shots = sticky.findViewWithTag("530000000000000000000070");
        assertEquals(View.GONE, shots.findViewById(R.id.SelectedMark).getVisibility());
        assertEquals("its thumbnails", View.VISIBLE, shots.findViewById(R.id.ImageContainer).getVisibility());

        assertEquals("the 4 other topics of the series, one a row", 4, rows(activity));
        for (int i = 0; i < 4; i++) {
            // The sticky guide, already shown in the header, must not appear again among the list
            // rows.
            assertTrue(!"【置顶】星河长歌追剧指南".equals(((TextView) row(activity, i).findViewById(R.id.titleTextView)).getText().toString()));
        }
        ListView list = (ListView) activity.findViewById(R.id.topicListView);
        // The footer is the last item of the whole adapter; its text shows that the list has
        // reached its end.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("没有更多帖子了", ((TextView) footer.findViewById(R.id.LoadingIndicator)).getText().toString());
    }

    @Test
    public void aMovieWithNoSourceOrderSaysItCannotPlay() throws Exception {
        // Removing the field from the stored series before opening makes the server answer without
        // it, so the play tap has no source order to use.
        series(MOVIE).remove("videoSourceOrder");
        head(open(MOVIE), R.id.NormalEpisodeButton).performClick();
        assertEquals("非常抱歉，无法播放视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTopicRowRecycledForATopicOfNoUserOpensNoUserPage() throws Exception {
        // Turns the topic in the second row, 片尾曲, into one with owner type 1 and no ownerId.
        app.server.store.get("topics", "53000000000000000000005b").put("ownerType", 1).remove("ownerId"); // 片尾曲, row 1
        SeriesActivity activity = open(TV);
        app.idleUntil(() -> rows(activity) == 4);
        ListView list = (ListView) activity.findViewById(R.id.topicListView);
        // Passing row 0's view as convertView makes the adapter reuse it for row 1. The avatar
        // listener left from the first topic must therefore be replaced, and the tap must start
        // nothing.
        View recycled = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, row(activity, 0), list);
        recycled.findViewById(R.id.ownerAvaterImageView).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void switchingTopicModesReloadsTheList() throws Exception {
        // Sets the channel value in the app's manifest meta-data before the activity starts; with
        // this value the test expects the list to open in image-topic mode.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "image_topic");
        SeriesActivity activity = open(TV);
        // A list switch asks twice for its first page (init, then reload): both answers in before the next.
        app.idleUntilCallsEnd();
        // Three image topics in two columns need two rows, and the first row holds two topic
        // views.
        assertEquals("3 image topics in 2 columns", 2, rows(activity));
        assertEquals(2, row(activity, 0).getChildCount());
        // Image mode hides the sticky topic container; switching to all topics shows it again,
        // with four single-topic rows.
        assertEquals(View.GONE, head(activity, R.id.TopicContainer).getVisibility());

        head(activity, R.id.ShowAllTopic).performClick();
        app.idleUntilCallsEnd();
        assertEquals(4, rows(activity));
        assertEquals(1, row(activity, 0).getChildCount());
        assertEquals(View.VISIBLE, head(activity, R.id.TopicContainer).getVisibility());

        head(activity, R.id.ShowVideoTopic).performClick();
        // The video mode leaves one topic, so the wait is on that count rather than on the calls
        // ending.
        app.idleUntil(() -> rows(activity) == 1);
        assertEquals("星河长歌片尾曲", ((TextView) row(activity, 0).findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void aBriefCommentTagVoteCountsOnTheServer() throws Exception {
        SeriesActivity activity = open(MOVIE);
        View first = ((ViewGroup) head(activity, R.id.BriefCommentTagList)).getChildAt(0);
        // The first tag is the most voted; one up-vote moves its shown count to 41 at once, and
        // the store follows later.
        assertEquals("the most voted", "科幻大片", ((TextView) first.findViewById(R.id.Name)).getText().toString());

        first.findViewById(R.id.btnUp).performClick();
        assertEquals("41", ((TextView) first.findViewById(R.id.btnText)).getText().toString());
        app.idleUntil(() -> app.server.store.get("seriesTags", "52f000000000000000000032").path("voteCount").asInt() == 41);
    }

    @Test
    public void briefCommentTagPagesFollowTheTagsReceivedAndAFailedPageCanBeAskedAgain() throws Exception {
        // Eleven more type-9 tags for the movie, each with an empty voters array, make enough tags
        // for three pages.
        for (int i = 0; i < 11; i++) {
            app.server.store.insert("seriesTags", Store.object().put("seriesId", MOVIE).put("tagId", "52b100000000000000000004")
                    .put("t", 9).put("voteCount", 2)).putArray("voters");
        }
        ViewGroup tags = (ViewGroup) head(open(MOVIE), R.id.BriefCommentTagList);
        TextView more = (TextView) tags.findViewById(R.id.BtnBriefCommentBottom);
        // Pages 2 and 3 are each requested, and their answers come in before the next click.
        for (int page = 2; page <= 3; page++) {
            more.performClick();
            app.idleUntilCallsEnd();
        }
        // After three pages all 16 tags of types 9 and 3 are listed, with the more button as the
        // 17th child.
        assertEquals("the 16 tags of types 9 and 3, then the button", 17, tags.getChildCount());

        // With the server stopped, the next page fails; the button must come back enabled with its
        // load-more text so that it can be tapped again.
        app.server.stop();
        more.performClick();
        app.idleUntilCallsEnd();
        assertTrue(more.isEnabled());
        assertEquals("加载更多...", more.getText().toString());
    }

    @Test
    public void addToDesktopSendsAShortcutToHomeWithTheSeriesId() throws Exception {
        SeriesActivity activity = open(TV);
        ImageView cover = (ImageView) head(activity, R.id.Image);
        // Waits for the cover before using the menu; the last assertion then checks that the
        // bitmap on screen was not recycled by the shortcut action.
        app.idleUntil(() -> cover.getDrawable() != null);
        activity.findViewById(R.id.MoreButton).performClick();
        // Item 0 of the more menu adds the shortcut; the share test uses item 1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The shortcut is the latest broadcast; its inner intent opens HomeActivity with the
        // series id, not SeriesActivity.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("星河长歌", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(HomeActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(TV, target.getStringExtra("seriesId"));
        assertFalse("the square cover is still shown", ((BitmapDrawable) cover.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void shareSendsTheSeriesNameAndFollowCountToAShareApp() throws Exception {
        ResolveInfo weibo = new ResolveInfo();
        weibo.activityInfo = new ActivityInfo();
        weibo.activityInfo.packageName = "com.sina.weibo";
        weibo.activityInfo.name = "com.sina.weibo.ShareActivity";
        // Registers one app that answers a text/plain SEND, so the share action has a target.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), weibo);
        SeriesActivity activity = open(TV);
        activity.findViewById(R.id.MoreButton).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);

        // The started intent carries the SEND intent in EXTRA_INTENT; its text must contain the
        // name, the follow count 1520 and the series id.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("星河长歌") && text.contains("1520") && text.contains(TV));
    }
}
