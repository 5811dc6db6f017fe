/*
 * Drives the User activity in the three modes chosen by its "type" extra (login, register,
 * prehome) by typing into its fields and clicking its buttons. It then checks what the screen
 * starts, stores, and shows in dialogs and toasts, and which background marks each field. Every
 * test calls open() first, because open() sets the screen field that all the other helpers read.
 * Replies do not come back within the click, so helpers poll with the inherited waitUntil. Between
 * attempts in one test, ShadowAlertDialog.reset() keeps an earlier alert from being taken for the
 * new one.
 */
package fr.solberel.myprovence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.model.GraphLocation;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import fr.solberel.myprovence.custom.LocationServiceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserTest extends ServerTestCase {

    /**
     * Robolectric's application instance, cast to the app's GlobalClass. Tests read the logged-in
     * user and its token from it, and set a user on it before opening prehome.
     */
    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
    private User screen;

    /**
     * setup() runs the activity through create, start and resume, and the result is kept in screen
     * for the helpers. Each call replaces the previous screen.
     */
    private User open(String type) {
        Intent intent = new Intent(app, User.class).putExtra("type", type);
        screen = Robolectric.buildActivity(User.class, intent).setup().get();
        return screen;
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Peeking in the wait leaves the intent queued, and getNextStartedActivity then takes it, so a
     * later call sees the activity started after this one.
     */
    private Intent waitForStarted() {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * A ProgressDialog is also an AlertDialog, so the wait skips one shown while a request runs.
     * It returns only when a plain alert is the latest one, and then gives that alert's message.
     */
    private static String waitForDialogMessage() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Gives the drawable resource the view's background was created from, which lets tests tell
     * the error style white_flat_error from a field's normal one.
     */
    private static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void login(String username, String password) {
        open("login");
        type(R.id.loginAccount, username);
        type(R.id.loginPassword, password);
        screen.findViewById(R.id.loginSubmitBtn).performClick();
    }

    @Test
    public void loginSavesTheTokenStartsTheServiceAndOpensDeal() {
        login("claire", "provence");

        assertEquals(Deal.class.getName(), waitForStarted().getComponent().getClassName());
        String token = app.getSharedPreferences("userCredential", Context.MODE_PRIVATE).getString("userToken", null);
        // Comparing the stored token with the one the in-memory user holds checks that both come
        // from the same login.
        assertEquals(app.getCurrentUser().getToken(), token);
        // getNextStartedService takes the first service the application was asked to start, so
        // LocationServiceManager must be the first one.
        assertEquals(LocationServiceManager.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aFirstLoginOpensTheTutorial() {
        // This account must count as a first login, which sends it to the Video tutorial instead
        // of Deal.
        login("nouveau", "soleil");

        assertEquals(Video.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void loginErrorsAreShown() {
        // With an empty password, only the password field gets the error background; the filled
        // account field keeps white_flat_border_bottom.
        login("claire", "");
        assertEquals(R.drawable.white_flat_error, backgroundOf(screen.findViewById(R.id.loginPassword)));
        assertEquals(R.drawable.white_flat_border_bottom, backgroundOf(screen.findViewById(R.id.loginAccount)));
        assertEquals(app.getString(R.string.all_fields_required2), waitForDialogMessage());

        // Clears the recorded alerts so that waitForDialogMessage waits for this attempt's message
        // instead of returning the previous one.
        ShadowAlertDialog.reset();
        login("claire", "wrong");
        assertEquals("Identifiants incorrects", waitForDialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());

        ShadowAlertDialog.reset();
        // With the server stopped, the login cannot get a reply. The screen must then show its
        // generic internal-error string and start nothing.
        server.stop();
        login("claire", "provence");
        assertEquals(app.getString(R.string.error_internal), waitForDialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * The password is always secret and the city always Arles, so only the username and email
     * change between tests.
     */
    private void register(String username, String email) {
        open("register");
        type(R.id.registerAccount, username);
        type(R.id.registerEmail, email);
        type(R.id.registerPassword, "secret");
        type(R.id.registerCity, "Arles");
        screen.findViewById(R.id.registerSubmitBtn).performClick();
    }

    @Test
    public void registerKeepsTheTokenAndOpensTheTutorial() {
        register("julie", "julie@example.fr");

        assertEquals(Video.class.getName(), waitForStarted().getComponent().getClassName());
        // The token is only checked for being non-empty, since its value is not known to the test.
        assertFalse(app.getCurrentUser().getToken().isEmpty());
        assertEquals(app.getString(R.string.register_succes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerErrorsAreShown() {
        // julie@example must be refused as an email, so its field gets white_flat_error. The
        // filled city keeps white_flat, which is the register form's normal background (login uses
        // white_flat_border_bottom).
        register("julie", "julie@example");
        assertEquals(R.drawable.white_flat_error, backgroundOf(screen.findViewById(R.id.registerEmail)));
        assertEquals(R.drawable.white_flat, backgroundOf(screen.findViewById(R.id.registerCity)));
        assertEquals(app.getString(R.string.all_fields_required2), waitForDialogMessage());

        ShadowAlertDialog.reset();
        // This form is valid but uses a username that is already taken, so the message shown must
        // be the one the reply gives for that case.
        register("claire", "autre@example.fr");
        assertEquals("Ce nom d'utilisateur est déjà pris", waitForDialogMessage());
    }

    /**
     * Opens a fresh login screen and clicks the forgotten-password link. The cast assumes the
     * dialog's custom view is itself the EditText that takes the address. The helper then confirms
     * and returns the message of the alert that follows.
     */
    private String askForPassword(String email) {
        open("login");
        screen.findViewById(R.id.loginForgotPassword).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(email);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return waitForDialogMessage();
    }

    @Test
    public void forgottenPasswordAsksTheServer() {
        assertEquals(app.getString(R.string.forgot_password_success), askForPassword("claire@example.fr"));
        assertEquals("Adresse email inconnue", askForPassword("personne@example.fr"));
    }

    @Test
    public void aFacebookUserFillsTheRegisterForm() {
        open("register");
        // A hand-made GraphUser stands in for the Facebook reply. getProperty answers the same
        // address whatever name is asked, and the location is built from the two single-method
        // interfaces as lambdas.
        GraphUser user = new GraphUser() {
            public String getId() { return "fb-42"; }
            public String getName() { return "Julie Facebook"; }
            public Object getProperty(String name) { return "julie.fb@example.fr"; }
            public GraphPlace getLocation() { return () -> (GraphLocation) () -> "Avignon"; }
        };
        ((LoginButton) screen.findViewById(R.id.facebookBtn)).getUserInfoChangedCallback().onUserInfoFetched(user);

        assertEquals("Julie Facebook", ((TextView) screen.findViewById(R.id.registerAccount)).getText().toString());
        assertEquals("julie.fb@example.fr", ((TextView) screen.findViewById(R.id.registerEmail)).getText().toString());
        assertEquals("Avignon", ((TextView) screen.findViewById(R.id.registerCity)).getText().toString());
        assertEquals("fb-42", screen.facebookId);
        // Only the password is typed after the callback; the account, email and city come from the
        // Facebook user. The form must then pass and open the tutorial.
        type(R.id.registerPassword, "secret");
        screen.findViewById(R.id.registerSubmitBtn).performClick();
        assertEquals(Video.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void preHomeOffersGeolocationThenContinues() {
        fr.solberel.myprovence.model.User user = new fr.solberel.myprovence.model.User();
        // A fresh model User is set on the application before prehome opens, so the screen works
        // on this same object and the test can read its geolocation flag afterwards.
        app.setUser(user);
        open("prehome");
        // The geolocation offer is delayed: no alert exists right after setup, and it appears only
        // after the main looper's clock has moved on by one second.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.geolocation_text),
                ((TextView) shadowOf(dialog).getView().findViewById(R.id.geolocationMessage)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted to the main looper before checking the user's flag and
        // the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(user.isGeolocationEnabled());
        assertEquals(app.getString(R.string.preferences_update), ShadowToast.getTextOfLatestToast());

        // Deal is started directly by the click, so no wait is needed here.
        screen.findViewById(R.id.preHomeNext).performClick();
        assertEquals(Deal.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingGeolocationOnlyCloses() {
        fr.solberel.myprovence.model.User user = new fr.solberel.myprovence.model.User();
        app.setUser(user);
        open("prehome");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button only dismisses: the dialog closes and the flag stays false.
        assertFalse(dialog.isShowing());
        assertFalse(user.isGeolocationEnabled());
    }
}
