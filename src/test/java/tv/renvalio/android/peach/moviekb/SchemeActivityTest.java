/*
 * Drives SchemeActivity the way a browser link would. open() builds a VIEW intent in the BROWSABLE
 * category, checks that the package manager routes it to SchemeActivity, runs the activity, and
 * returns the intent it starts before finishing. The tests check that a route-style link and a
 * link carrying an encoded intent URL each reach the right screen with the right extras.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {
    @Rule
    public AppRule app = new AppRule();

    /** Opens the link as a browser would, and gives the intent of the screen it starts. */
    private Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Fails early if the manifest's intent filter no longer matches the link, instead of
        // testing an activity the system would never launch.
        assertEquals(SchemeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        // The activity is expected to finish within setup, so the started intent is the only
        // result checked.
        assertTrue(scheme.isFinishing());
        return shadowOf(scheme).getNextStartedActivity();
    }

    @Test
    public void aRouteOpensItsScreenWithItsId() {
        Intent started = open("renvalio://series/52d000000000000000000011");
        assertEquals(SeriesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("52d000000000000000000011", started.getStringExtra("seriesId"));
    }

    @Test
    public void aUrlLinkToAnOwnScreenOpensItWithItsExtras() throws Exception {
        // The keyword is encoded inside the intent URL, and that whole URL is encoded again as the
        // url parameter, so both layers must be undone for the extra to come back as 星河 长歌.
        String url = "intent://" + SearchActivity.class.getName() + "/?keyword=" + URLEncoder.encode("星河 长歌", "UTF-8");
        Intent started = open("renvalio://?url=" + URLEncoder.encode(url, "UTF-8"));

        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("星河 长歌", started.getStringExtra("keyword"));
    }
}
