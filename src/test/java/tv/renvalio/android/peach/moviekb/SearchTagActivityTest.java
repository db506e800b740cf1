/*
 * Opens SearchTagActivity with the extras that the home screen's show-all sends: an ancestor tag
 * id, a title and one type. It waits for the three child tags to load, then taps one and checks
 * the TagActivity intent. Rows are looked up by name through TagAddActivityTest's helpers, so the
 * order of the rows is not asserted.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.renvalio.android.peach.moviekb.TagAddActivityTest.row;
import static tv.renvalio.android.peach.moviekb.TagAddActivityTest.rows;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.api.TagSearchApi;

@RunWith(RobolectricTestRunner.class)
public class SearchTagActivityTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void listsTheTagsUnderAnAncestorAndOpensOne() throws Exception {
        // As the home screen's "show all" sends it for the TV screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTagActivity.class)
                .putExtra("ancestorTagIds", TagSearchApi.MONGOID_SERIES).putExtra("title", "特色分类")
                .putExtra("type", new int[]{TagSearchApi.TYPE_SERIES_BRIEF_COMMENT});
        SearchTagActivity activity = Robolectric.buildActivity(SearchTagActivity.class, intent).setup().get();
        assertEquals("特色分类", ((TextView) activity.findViewById(R.id.Title)).getText().toString());
        ListView list = activity.findViewById(R.id.List);
        // Waits for exactly three rows; rows(list) is null-checked because it is read before the
        // first answer may be in.
        app.idleUntil(() -> rows(list) != null && rows(list).getCount() == 3);
        for (String name : new String[]{"美剧", "韩剧", "古装"}) {
            // The name doubles as the failure message, so a tag that is missing (row gives -1) is
            // reported by name.
            assertEquals(name, true, row(list, name) != -1);
        }

        rows(list).getView(row(list, "古装"), null, list).performClick();
        Intent tagIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagActivity.class.getName(), tagIntent.getComponent().getClassName());
        assertEquals("52b100000000000000000003", tagIntent.getStringExtra("tagId"));
        // This path passes an empty seriesCategories array rather than none, unlike the search
        // screen, which forwards its keyword.
        assertArrayEquals(new String[0], tagIntent.getStringArrayExtra("seriesCategories"));
    }
}
