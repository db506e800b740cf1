/*
 * Tests TopicActivity for the single TOPIC record: its content, its votes, and replies that carry
 * uploaded images. open builds the activity from a topicID extra and waits with idleUntilCallsEnd
 * until every call has finished, so the tests that log in must do so before they call it.
 * commentTexts lays the list out by hand so that its rows exist as children, and it collects only
 * the rows tagged with R.id.Comment. The package-visible static helpers picture, pick and delete
 * act as the gallery and as the user handling thumbnails. Every action is checked against the
 * topics and comments records in the store.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.renvalio.android.AppRule;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {
    private static final String TOPIC = "530000000000000000000058";

    @Rule
    public AppRule app = new AppRule();

    private TopicActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topicID", TOPIC);
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        app.idleUntilCallsEnd(); // the topic, its voters, its comments and the wording of the score
        return activity;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.topic_detail_list);
    }

    /** The texts of the comment rows on the screen. */
    private static List<String> commentTexts(Activity activity) {
        ListView list = list(activity);
        // A ListView has no child views until it is measured and laid out; an exact 480 by 8000
        // pixel box is tall enough for the test rows to exist as children at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.Content);
            // Only rows tagged with R.id.Comment are counted, so the other children, such as the
            // topic's own header row, are left out.
            if (list.getChildAt(i).getTag(R.id.Comment) != null) texts.add(content.getText().toString());
        }
        return texts;
    }

    /**
     * Writes an 8 by 8 PNG to picked.png in the cache directory; every call overwrites the same
     * file.
     */
    static File picture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture;
    }

    /** Picks the picture, as the gallery answers the pick of the add button. */
    static void pick(Activity activity, File picture) {
        activity.findViewById(R.id.BtnAddImage).performClick();
        // The add button must start an ACTION_PICK activity for a result, and its reply is sent
        // back with a file Uri, just as a gallery would send it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Deletes a picked image by its thumbnail. */
    static void delete(View thumbnail) {
        // The thumbnail click opens a confirmation dialog; its positive button deletes, and the
        // click is handled on the main looper, which is why it is idled.
        thumbnail.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int storedVoteCount() {
        return app.server.store.get("topics", TOPIC).path("voteCount").asInt();
    }

    @Test
    public void showsTheTopicWithItsCommentsAndVoters() throws Exception {
        TopicActivity activity = open();

        assertEquals("星河长歌第六集太精彩了", ((TextView) activity.findViewById(R.id.Title)).getText().toString());
        assertEquals("剑客终于找到了星河之源的线索！大家怎么看？", ((TextView) activity.findViewById(R.id.Content)).getText().toString());
        assertEquals("小明", ((TextView) activity.findViewById(R.id.UserName)).getText().toString());
        assertEquals("1 人赞", ((TextView) activity.findViewById(R.id.VotedCountTextView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.VotedUserAvatarContainer).getVisibility());
        assertEquals(List.of("同感，最后五分钟太燃了。", "我觉得线索是假的。", "看这张截图！"), commentTexts(activity));
    }

    @Test
    public void aLoggedInVoteThenItsCancelChangeTheVoteCount() throws Exception {
        app.login("小明", "secret1");
        TopicActivity activity = open();

        activity.findViewById(R.id.DigTopicButton).performClick();
        app.idleUntilCallsEnd(); // the vote's id, which its cancel sends
        assertEquals(2, storedVoteCount());
        assertEquals("2 人赞", ((TextView) activity.findViewById(R.id.VotedCountTextView)).getText().toString());

        activity.findViewById(R.id.CancelDigTopicButton).performClick();
        app.idleUntil(() -> storedVoteCount() == 1);
        assertEquals("1 人赞", ((TextView) activity.findViewById(R.id.VotedCountTextView)).getText().toString());
    }

    @Test
    public void loggedOutAVoteLeadsToTheLoginScreen() throws Exception {
        TopicActivity activity = open();

        activity.findViewById(R.id.DigTopicButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, storedVoteCount());
    }

    @Test
    public void aReplyToACommentWithTextAndAnUploadedImageIsStoredAndListed() throws Exception {
        app.login("影评人", "secret3");
        final TopicActivity activity = open();
        pick(activity, picture());
        app.idleUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // Called only for its layout side effect, so that the list's child views exist before
        // child 1 is taken as the first comment row.
        commentTexts(activity);
        ListView list = list(activity);
        View firstComment = list.getChildAt(1);
        // Clicking a comment row makes the next reply answer that comment, and the input hint
        // names the author of that comment.
        list.performItemClick(firstComment, list.getPositionForView(firstComment), 0);
        EditText input = (EditText) activity.findViewById(R.id.Topic_Reply_Input_Text);
        assertEquals("回复追剧达人:", input.getHint().toString());
        shadowOf(activity).setCurrentFocus(input); // the field being typed in
        input.setText("剧照来了");
        activity.findViewById(R.id.Topic_ReplyConfirm_Btn).performClick();
        app.idleUntil(() -> commentTexts(activity).contains("剧照来了"));

        ObjectNode reply = app.server.store.first("comments", c -> "剧照来了".equals(c.path("content").asText()));
        // The reply must carry the id of the logged-in user as ownerId and the id of the clicked
        // comment as relatedCommentId.
        assertEquals("52a0000000000000000000a3", reply.path("ownerId").asText());
        assertEquals("531000000000000000000061", reply.path("relatedCommentId").asText());
        String url = reply.path("images").get(0).path("url").asText();
        assertTrue(url, url.startsWith("http://images.example/@/"));
        // The part of the image URL after the prefix is the key of the uploaded bytes in
        // store.files, and the topic's commentCount goes up from 3 to 4.
        assertNotNull(app.server.store.files.get(url.substring("http://images.example/@/".length())));
        assertEquals(4, app.server.store.get("topics", TOPIC).path("commentCount").asInt());
        assertEquals("回复成功，积分 +1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickWhileUploadingIsRefusedDeletedImagesStayOutAndAReplyClearsEveryThumbnail() throws Exception {
        app.login("影评人", "secret3");
        final TopicActivity activity = open();
        ViewGroup thumbnails = (ViewGroup) activity.findViewById(R.id.UploadImageViewGroup);
        File picture = picture();
        pick(activity, picture);
        pick(activity, picture); // while the first one uploads
        assertEquals("正在上传中", ShadowToast.getTextOfLatestToast());
        assertEquals(2, thumbnails.getChildCount()); // one thumbnail, then the add button
        // uploading is a field of the activity that the test reads directly; each upload must
        // finish before the next pick, or that pick would be refused.
        app.idleUntil(() -> !activity.uploading);
        pick(activity, picture);
        app.idleUntil(() -> !activity.uploading);
        delete(thumbnails.getChildAt(1)); // the earlier image
        delete(thumbnails.getChildAt(0));

        pick(activity, new File(picture.getParent(), "gone.png")); // its upload fails
        app.idleUntil(() -> !activity.uploading);
        ((EditText) activity.findViewById(R.id.Topic_Reply_Input_Text)).setText("只有文字");
        activity.findViewById(R.id.Topic_ReplyConfirm_Btn).performClick();
        app.idleUntil(() -> commentTexts(activity).contains("只有文字"));
        assertEquals(1, thumbnails.getChildCount());
        assertEquals(0, app.server.store.first("comments", c -> "只有文字".equals(c.path("content").asText())).path("images").size());
    }

    @Test
    public void aReplyWithoutContentIsNotSent() throws Exception {
        app.login("影评人", "secret3");
        TopicActivity activity = open();

        activity.findViewById(R.id.Topic_ReplyConfirm_Btn).performClick();

        assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());
        assertEquals(3, app.server.store.where("comments", c -> TOPIC.equals(c.path("topicId").asText())).size());
        activity.findViewById(R.id.BtnBack).performClick(); // no view has the focus
        assertTrue(activity.isFinishing());
    }
}
