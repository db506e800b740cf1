/*
 * Checks, in a Robolectric activity styled with AppTheme, that ids taken from three different R
 * classes resolve to the same resources: the launcher icon, the app name string, the theme style,
 * and the TriangleIndicator styleable with its topAngle attribute.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void pinnedIdsResolveInAnActivityOfTheAppTheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The theme is set before obtainStyledAttributes so that the styleable lookup reads from
        // this theme.
        activity.setTheme(in.pelmeria.triangleindicator.R.style.AppTheme);
        Resources res = activity.getResources();

        assertEquals("ic_launcher", res.getResourceEntryName(tv.renvalio.hhdownloadmanager.R.drawable.ic_launcher));
        assertEquals(res.getString(R.string.app_name), res.getString(in.pelmeria.triangleindicator.R.string.app_name));
        assertEquals("AppTheme", res.getResourceEntryName(tv.renvalio.hhdownloadmanager.R.style.AppTheme));
        TypedArray a = activity.obtainStyledAttributes(in.pelmeria.triangleindicator.R.styleable.TriangleIndicator);
        assertEquals(6, a.length());
        // A recycled TypedArray must not be read again, so the length is checked first.
        a.recycle();
        assertEquals("topAngle", res.getResourceEntryName(in.pelmeria.triangleindicator.R.attr.topAngle));
    }
}
