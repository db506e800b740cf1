/*
 * Drives the image viewer's save button with Robolectric's storage shadows standing in for
 * external storage, then reads the resulting toast. A fetchable image must end up under
 * Pictures/renvalio with exactly the bytes the store holds, and an image that cannot be fetched
 * must produce the failure toast.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import tv.renvalio.android.AppRule;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {
    @Rule
    public AppRule app = new AppRule();

    /** Opens the viewer as a tap on a topic image does, taps save and gives the toast. */
    private String save(String imageUrl, String rawImageUrl) throws Exception {
        // Storage is reported as mounted, with 100000 blocks of which 50000 are free and
        // available. Whatever the activity asks about storage state or space therefore gets the
        // answer of a usable card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra("imageUrl", imageUrl).putExtra("rawImageUrl", rawImageUrl);
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();

        activity.findViewById(R.id.saveImage).performClick();
        // The save runs asynchronously, so the test waits for the first toast rather than reading
        // it straight after the click.
        app.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void savesTheShownImageToThePicturesFolder() throws Exception {
        // imageUrl carries a resize query and rawImageUrl is the plain address. The saved file is
        // named after the last path segment, river1.jpg, and its bytes must equal the full stored
        // topic/river1.jpg file.
        String toast = save("http://images.example/@/topic/river1.jpg?imageView2/2/w/240/h/180", "http://images.example/@/topic/river1.jpg");

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "renvalio/river1.jpg");
        assertTrue(toast, toast.startsWith("成功下载到 renvalio"));
        assertArrayEquals(app.server.store.files.get("topic/river1.jpg"), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void anImageThatCannotBeFetchedIsReportedAsNotSaved() throws Exception {
        // The image is absent from the store and there is no raw URL, so the fetch fails and
        // nothing is saved.
        assertEquals("图片保存失败", save("http://images.example/@/topic/removed.jpg", null));
    }
}
