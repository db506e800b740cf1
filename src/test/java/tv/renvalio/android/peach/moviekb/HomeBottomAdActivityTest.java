/*
 * Opens the bottom-ad list that the home tab's "more" starts, and checks three things. All four
 * ads in the store arrive in a single load, the footer's load-more button stays hidden, and
 * tapping an ad fires an ACTION_VIEW intent for its URL.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;

@RunWith(RobolectricTestRunner.class)
public class HomeBottomAdActivityTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void listsEveryBottomAdAndATapOpensItsUrl() throws Exception {
        // As the home tab's "more" starts it.
        Intent more = new Intent(RuntimeEnvironment.getApplication(), HomeBottomAdActivity.class);
        HomeBottomAdActivity activity = Robolectric.buildActivity(HomeBottomAdActivity.class, more).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.List);
        // The list wraps its own adapter in a HeaderViewListAdapter with one footer, so 4 ads give
        // a count of 5 and the footer sits at position 4.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        app.idleUntil(() -> adapter.getCount() == 4 + 1);

        View last = adapter.getView(3, null, list);
        assertEquals("影视周边", ((TextView) last.findViewById(R.id.Title)).getText().toString());
        View footer = adapter.getView(4, null, list);
        // The button stays GONE because the first load already brought every ad.
        assertEquals("all came in one load", View.GONE, footer.findViewById(R.id.Btn).getVisibility());

        // performClick on a detached view only runs that view's own OnClickListener. This passes
        // only because the adapter attaches the click to the row view itself.
        adapter.getView(0, null, list).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://apps.example/1", opened.getDataString());
    }
}
