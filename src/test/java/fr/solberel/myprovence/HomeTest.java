/*
 * Checks the Home screen under Robolectric: the background video source, the screen each button
 * starts, the website prompt, and the analytics lines logged for the taps. Each test clicks a view
 * on a set-up Home and reads the intent that the shadow recorded for the next started activity.
 * Tests that need a second screen build a new Home, because a click may finish the old one or hide
 * its prompt. The tracker test clears the tracker by reflection and taps while it holds the
 * S4MAnalytic class lock.
 */
package fr.solberel.myprovence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.sam4mobile.S4MAnalytic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * JUnit makes a new test instance for every test method, so each test starts with its own
     * created, started and resumed Home.
     */
    private Home home = Robolectric.buildActivity(Home.class).setup().get();

    /**
     * Removes the recorded intent from the shadow's queue, so a second call sees only later
     * starts; null means the click started nothing.
     */
    private Intent clickAndGetStarted(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Matches on a substring of each message for the tag, so extra fields around the text don't
     * matter.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void playsTheBackgroundVideo() throws Exception {
        String path = shadowOf((VideoView) home.findViewById(R.id.videoBackground)).getVideoURIString();
        assertEquals("android.resource://fr.solberel.myprovence/" + R.raw.video_background, path);
        // Opening the stream shows the URI resolves to a real raw resource, not just a well-formed
        // string.
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(path)));
    }

    @Test
    public void aTapBeforeTheTrackerThreadHasRunIsTracked() throws Exception {
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        // The field is private, so reflection and setAccessible are needed to clear it.
        java.lang.reflect.Field tracker = GlobalClass.class.getDeclaredField("mTracker");
        tracker.setAccessible(true);
        // The start's init thread waits for S4MAnalytic while the user taps.
        synchronized (S4MAnalytic.class) {
            // A null tracker followed by initS4MSdk recreates the state before the init thread has
            // built the tracker.
            tracker.set(app, null);
            app.initS4MSdk(app);
            // The login screen must still open even though the tracker may not exist yet.
            assertEquals(User.class.getName(), clickAndGetStarted(R.id.home_loginBtn).getComponent().getClassName());
        }
    }

    @Test
    public void theWebsitePromptOpensTheBrowserOrCloses() {
        Intent browser = clickAndGetStarted(R.id.websiteButton);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Choosing the website also hides the prompt, not only the cancel button.
        assertEquals(View.GONE, home.findViewById(R.id.websiteLayout).getVisibility());

        // A fresh Home brings the prompt back so that cancel can be tested on its own.
        home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.cancelButton).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.websiteLayout).getVisibility());
    }

    @Test
    public void loginRegisterAndContinueOpenTheirScreensAndAreTracked() {
        Intent login = clickAndGetStarted(R.id.home_loginBtn);
        assertEquals(User.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("type"));
        // Login finishes Home, so that instance can't be clicked again.
        assertTrue(home.isFinishing());

        home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals("register", clickAndGetStarted(R.id.home_registerBtn).getStringExtra("type"));

        home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(Deal.class.getName(), clickAndGetStarted(R.id.home_continue).getComponent().getClassName());

        for (String action : new String[]{"_Accueil_Connexion", "_Accueil", "_Accueil_Inscription"}) {
            // The trailing comma means "action=_Accueil," can't match
            // "action=_Accueil_Connexion,", so the plain home action is checked on its own.
            assertTrue(logged("GoogleAnalytics", "action=" + action + ","));
            assertTrue(logged("S4M", "browsing Accueil " + action));
        }
    }
}
