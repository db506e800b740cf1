/*
 * Posts topics through NewTopicActivity as a logged-in user and checks the stored result. The
 * first test covers tagging to a series, refusing an empty title, and a successful post. It then
 * reads the post back through TopicListApi. The second test reuses the image helpers from
 * TopicActivityTest to check that a pick during an upload is refused and that deleted images are
 * left out of the post.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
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
import tv.renvalio.android.api.TopicListApi;
import tv.renvalio.android.data.Topic;

@RunWith(RobolectricTestRunner.class)
public class NewTopicActivityTest {
    /**
     * The series titled 银翼迷城 in the store.
     */
    private static final String SERIES = "52d00000000000000000002d";

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void refusesAnEmptyTitleThenPostsATopicThatShowsInTheSeriesTopicList() throws Exception {
        // Posting needs a logged-in user, whose id is checked later as the topic's ownerId.
        app.login("小明", "secret1");
        // As the series page starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTopicActivity.class)
                .putExtra("related_object_name", "银翼迷城").putExtra("related_object_id", SERIES)
                .putExtra("related_object_type", "series");
        final NewTopicActivity activity = Robolectric.buildActivity(NewTopicActivity.class, intent).setup().get();
        // The chooser button starts out labelled with the related object's name from the extras.
        assertEquals("银翼迷城", ((TextView) activity.findViewById(R.id.BtnAddSeriesOrTag)).getText().toString());
        activity.findViewById(R.id.BtnAddSeriesOrTag).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // the tag chooser
        activity.findViewById(R.id.BtnBack_ChooseTag).performClick(); // left with no tag chosen
        // The count is taken before any post is attempted, so the later check proves exactly one
        // topic was added.
        int topics = app.server.store.all("topics").size();

        activity.findViewById(R.id.newtopic_confirm_layout).performClick();
        // The empty title is refused at once, with no idling, before any request is made.
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

        EditText title = (EditText) activity.findViewById(R.id.Topic_Title);
        shadowOf(activity).setCurrentFocus(title); // the field being typed in
        title.setText("结局彩蛋整理");
        ((EditText) activity.findViewById(R.id.Topic_Content)).setText("片尾还有一段。");
        activity.findViewById(R.id.newtopic_confirm_layout).performClick();
        app.idleUntil(activity::isFinishing);

        assertEquals(topics + 1, app.server.store.all("topics").size());
        ObjectNode stored = app.server.store.first("topics", t -> "结局彩蛋整理".equals(t.path("title").asText()));
        assertEquals("片尾还有一段。", stored.path("content").asText());
        // The "series" type extra is stored as the number 1.
        assertEquals(1, stored.path("relatedObjectType").asInt());
        assertEquals("52a0000000000000000000a1", stored.path("ownerId").asText());
        // Reading the post back through the client's list API, filtered by the series id, shows
        // that the server files the topic under that series.
        TopicListApi seriesTopics = new TopicListApi();
        seriesTopics.setRelatedObjectId(SERIES);
        List<String> titles = new ArrayList<String>();
        for (Topic topic : seriesTopics.call(RuntimeEnvironment.getApplication()).getData()) titles.add(topic.getTitle());
        assertTrue(titles.toString(), titles.contains("结局彩蛋整理"));
    }

    @Test
    public void aPickWhileUploadingIsRefusedAndDeletedImagesAreNotPosted() throws Exception {
        app.login("小明", "secret1");
        final NewTopicActivity activity = Robolectric.buildActivity(NewTopicActivity.class).setup().get();
        ViewGroup thumbnails = (ViewGroup) activity.findViewById(R.id.UploadImageViewGroup);
        File picture = TopicActivityTest.picture();
        TopicActivityTest.pick(activity, picture);
        // Two children remain, one thumbnail and the add button, so the second pick was ignored.
        TopicActivityTest.pick(activity, picture); // while the first one uploads
        assertEquals(2, thumbnails.getChildCount()); // one thumbnail, then the add button
        // The activity's uploading field is read directly. Each upload has to finish before the
        // next pick or deletion.
        app.idleUntil(() -> !activity.uploading);
        TopicActivityTest.pick(activity, picture);
        app.idleUntil(() -> !activity.uploading);
        TopicActivityTest.delete(thumbnails.getChildAt(1)); // the earlier image
        // Index 1 is deleted before index 0, so the first deletion does not shift the position of
        // the second target.
        TopicActivityTest.delete(thumbnails.getChildAt(0));

        ((EditText) activity.findViewById(R.id.Topic_Title)).setText("没有图了");
        activity.findViewById(R.id.newtopic_confirm_layout).performClick();
        app.idleUntil(activity::isFinishing);
        // After both images are deleted, the stored topic has an empty images array.
        assertEquals(0, app.server.store.first("topics", t -> "没有图了".equals(t.path("title").asText())).path("images").size());
    }
}
