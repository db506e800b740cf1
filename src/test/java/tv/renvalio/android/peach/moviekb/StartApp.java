/*
 * Starts the app as a single JUnit method rather than as a check, using the same AppRule and
 * server store as the tests. It resolves the launcher activity from the manifest and builds it,
 * then advances the main looper past the splash screen. Next it polls until some visible text
 * appears and gives loading about three more seconds. Finally it draws the decor view into a
 * bitmap, saves it as a PNG, and prints every visible non-empty text in tree order.
 */
package tv.renvalio.android.peach.moviekb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import tv.renvalio.android.AppRule;

/**
 * The start command (not one of the tests): with the stand-in back end up, starts the app as
 * Android does — the application of the manifest, then the activity of its MAIN/LAUNCHER intent —
 * runs it until the home screen has its data, writes target/screen.png and prints the screen's
 * texts. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the launch intent, so whichever activity the manifest marks
        // as launcher is the one that starts; its class is loaded by name, because buildActivity
        // needs a Class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The splash stays 3 s; then the home tab loads its screens.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Waits until at least one shown, on-screen TextView has text, which means the home screen
        // has bound some data.
        app.idleUntil(() -> texts(activity.getWindow().getDecorView(), new StringBuilder()).length() > 0);
        // Thirty rounds, about 3 s in all, in which each round advances the looper clock by 100 ms
        // and also sleeps 100 ms of real time, so work on other threads can finish and post back.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }

        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws when the width or height is zero, so the decor view must
        // already be laid out; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
        System.out.println(texts(screen, new StringBuilder()));
    }

    /** The texts of the text views on the screen, in layout order, one per line. */
    private static StringBuilder texts(View view, StringBuilder sb) {
        // A view that is hidden or has no visible rectangle is skipped together with its whole
        // subtree, so texts that are off-screen or invisible are never collected.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return sb;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
        }
        return sb;
    }
}
