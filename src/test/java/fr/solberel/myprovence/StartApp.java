/*
 * Launches SplashScreen under Robolectric with native graphics on a 360x640 dp mdpi screen and
 * waits until it asks for another activity. It then builds that activity from the recorded intent,
 * shows it, and renders its window into a PNG file. The waits rely on waitUntil, which is
 * inherited from ServerTestCase. The file path is relative to the working directory, so the target
 * folder must exist or FileOutputStream throws.
 */
package fr.solberel.myprovence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the stand-in server, then the launcher SplashScreen, then the
 * screen it opens, which is printed and saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp extends ServerTestCase {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).setup().visible();
        // Robolectric does not launch the next activity itself; it only records the intent on the
        // application shadow. The test therefore polls for it, and peeking leaves the intent
        // queued for the next line to take.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // The class named in the intent is loaded by name and built with that same intent, so the
        // screen gets the extras it would get on a device. asSubclass throws if the named class is
        // not an Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        // Waits two seconds of wall-clock time so that work the screen started can finish before
        // it is drawn.
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view, about 360x640 pixels at mdpi (1 px
        // per dp). GraphicsMode NATIVE is what makes draw() paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached screen: " + screen.getClass().getSimpleName()
                + " (screenshot: target/start-screen.png)");
    }
}
