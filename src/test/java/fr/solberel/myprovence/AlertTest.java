/*
 * Drives LocationServiceManager and Alert together under Robolectric. A logged-in user with a
 * visible Home screen moves to simulated GPS fixes; the tests read the Alert screens the service
 * starts and feed each close click back to the service. Before each test, reflection resets the
 * static state so one test's alerts and visibility counts don't leak into the next.
 */
package fr.solberel.myprovence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import fr.solberel.myprovence.custom.LifecycleHandler;
import fr.solberel.myprovence.custom.LocationServiceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AlertTest extends ServerTestCase {

    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
    private ActivityController<Home> visibleScreen;
    private ServiceController<LocationServiceManager> service;

    /** The counters and pending alerts are static: each test starts with none. */
    @Before
    public void startTheServiceWhileAScreenShows() throws Exception {
        for (String name : new String[]{"started", "stopped"}) {
            java.lang.reflect.Field field = LifecycleHandler.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, 0);
        }
        java.lang.reflect.Field open = LocationServiceManager.class.getDeclaredField("isOpenAlert");
        open.setAccessible(true);
        open.set(null, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        logIn("claire", "provence");
        // Starting Home raises LifecycleHandler's started count to 1, so the app counts as
        // visible.
        visibleScreen = Robolectric.buildActivity(Home.class).setup();
        service = Robolectric.buildService(LocationServiceManager.class).create();
        // The service is only created, not started with a command; the test then waits until the
        // favourite deal list is filled.
        waitUntil(() -> app.getFavoriteDealList() != null);
    }

    private void moveTo(double latitude, double longitude) {
        // Moves the main looper's clock 11 seconds forward before each fix, then idles so the
        // listeners run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Alert openAlert() {
        // Robolectric records started activities instead of launching them; the Alert is built
        // from that same intent, so it sees the extras the service sent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Alert.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Alert.class, intent).setup().get();
    }

    private void close(Alert alert) {
        alert.findViewById(R.id.alertClose).performClick();
        // The close click is only recorded as a started service, so its intent is handed to the
        // service controller by hand; the looper then runs the resulting broadcast or next alert.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNearFavouriteRaisesAnAlertForEachPlaceThenTheyClose() {
        assertEquals(2, app.getFavoriteDealList().size());
        moveTo(43.5267, 5.4457);

        Alert first = openAlert();
        assertEquals("Calissons du Cours Mirabeau", ((TextView) first.findViewById(R.id.alertName)).getText().toString());
        assertEquals("à 51 m", ((TextView) first.findViewById(R.id.alertDistance)).getText().toString());
        assertEquals("Une boîte offerte pour deux achetées.",
                ((TextView) first.findViewById(R.id.alertDescription)).getText().toString());

        close(first);
        Alert second = openAlert();
        assertEquals("à 69 m", ((TextView) second.findViewById(R.id.alertDistance)).getText().toString());
        close(second);
        assertTrue(first.isFinishing() && second.isFinishing());
    }

    @Test
    public void aCloseForNoPendingAlertChangesNothing() throws Exception {
        java.lang.reflect.Field pending = LocationServiceManager.class.getDeclaredField("alertList");
        pending.setAccessible(true);
        pending.set(null, null);
        service.withIntent(new Intent().putExtra("dealClose", 1)).startCommand(0, 1);

        moveTo(43.5267, 5.4457);
        Alert first = openAlert();
        service.withIntent(new Intent().putExtra("dealClose", 99)).startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
        close(first);
        assertEquals("à 69 m", ((TextView) openAlert().findViewById(R.id.alertDistance)).getText().toString());
    }

    @Test
    public void noAlertForAVotedOrFarDealASmallMoveOrAHiddenApp() {
        moveTo(43.2097, 5.4186);
        assertNull(shadowOf(app).getNextStartedActivity());
        moveTo(43.524052, 5.4454);
        assertNull(shadowOf(app).getNextStartedActivity());
        moveTo(43.524861, 5.4454);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Pausing and stopping Home brings stopped up to started, so the app counts as hidden for
        // the last move.
        visibleScreen.pause().stop();
        moveTo(43.5263, 5.4454);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
