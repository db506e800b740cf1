/*
 * Opens SeriesDetailActivity with a Series fetched synchronously from the test server and checks
 * the two text blocks it builds. The first is the heading and synopsis; the second is the
 * director, the actors joined by commas and the episode count, one per line.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.api.SeriesShowApi;
import tv.renvalio.android.data.Series;

@RunWith(RobolectricTestRunner.class)
public class SeriesDetailActivityTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void showsIntroDirectorsActorsAndEpisodeCount() {
        Series series = new SeriesShowApi("52d000000000000000000011").call(RuntimeEnvironment.getApplication()).getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailActivity.class).putExtra("series", series);
        SeriesDetailActivity activity = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();

        // Each block starts with its heading or labels and puts each part on its own line, so any
        // change to how these strings are joined breaks the exact match.
        assertEquals("剧情简介\n少年剑客踏上寻找星河之源的旅程。", ((TextView) activity.findViewById(R.id.Description)).getText().toString());
        assertEquals("导演: 王导\n演员: 林一帆, 苏晴\n集数: 24", ((TextView) activity.findViewById(R.id.MetaInfo)).getText().toString());
    }
}
