/*
 * Runs SplashScreen against the local server and checks where it goes next. After loading
 * categories, ideals and tags into the application it opens Home. With a saved token it opens Deal
 * and starts the location service. When the host fails it shows the connection error and starts
 * nothing. Starts are read from the application's shadow after waitUntil has run the main looper.
 */
package fr.solberel.myprovence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import fr.solberel.myprovence.custom.LocationServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends ServerTestCase {

    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

    /**
     * Waits for the application to record an activity start, then removes that start from the
     * queue.
     */
    private Intent nextStarted() {
        ShadowApplication shadowApp = shadowOf(app);
        waitUntil(() -> shadowApp.peekNextStartedActivity() != null);
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void loadsTheListsThenOpensHome() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // 3 parent categories and their 8 subcategories, 6 ideals of three types, 3 tags.
        assertEquals(11, app.getCategoryList().size());
        assertEquals(6, app.getIdealList().size());
        assertEquals(3, app.getTagList().size());
    }

    @Test
    public void aSavedTokenOpensDealAndStartsTheLocationService() {
        // commit writes synchronously, so the token is stored before the splash screen reads it.
        app.getSharedPreferences("userCredential", Context.MODE_PRIVATE).edit()
                .putString("userToken", "saved-token").commit();

        Robolectric.buildActivity(SplashScreen.class).setup();

        assertEquals(Deal.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("saved-token", app.getCurrentUser().getToken());
        // Service starts are queued apart from activity starts, so this one is still there after
        // nextStarted.
        assertEquals(LocationServiceManager.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anUnknownHostOrAnErrorPageShowsTheConnectionError() {
        // Two failing hosts: a name that can't resolve, and the server's images path used as the
        // API root, which gives an error page instead of data.
        for (String host : new String[]{"http://myprovence.invalid/", server.url() + "images/"}) {
            // Clears the previous loop's dialog so it can't satisfy the wait early.
            ShadowAlertDialog.reset();
            // Overrides the host set by startServer; stopServer clears the property afterwards.
            System.setProperty("myprovence.host", host);

            Robolectric.buildActivity(SplashScreen.class).setup();

            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.connection_error), shadowOf(dialog).getMessage().toString());
            // A failed load must not move on to any screen.
            assertTrue(shadowOf(app).getNextStartedActivity() == null);
        }
    }
}
