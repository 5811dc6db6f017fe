/*
 * Drives the Profile preference screen against the local server set up by ServerTestCase. Each
 * test logs in an account, which also loads the server's category list, and then opens Profile.
 * There is one header in textViewArray and one tag panel in predicateArray for each parent
 * category, and profile.categories holds the ids of the selected subcategories. Submitting sends a
 * request off the main thread, so the tests use waitUntil to run the main looper until an activity
 * start or a dialog appears.
 */
package fr.solberel.myprovence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import fr.solberel.myprovence.custom.PredicateLayout;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ServerTestCase {

    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
    private Profile profile;

    /**
     * Replaces the field with a newly built and set-up Profile, so helpers always act on the
     * latest screen.
     */
    private void open(Intent intent) {
        profile = Robolectric.buildActivity(Profile.class, intent).setup().get();
    }

    /** Panel i's child c: 0 is the all/none toggle, the tags follow. */
    private TextView child(int panel, int c) {
        // Assumes every child of a panel is a TextView.
        return (TextView) profile.predicateArray[panel].getChildAt(c);
    }

    private static String state(TextView tag) {
        // Each tag's view tag is a list whose first element is its state, "selected" or
        // "unselected".
        return ((List<?>) tag.getTag()).get(0).toString();
    }

    private Intent submitAndWait() {
        profile.findViewById(R.id.categorySubmit).performClick();
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void submitStoresTheSelectedTagsThenOpensPreHome() throws Exception {
        logIn("nouveau", "soleil");
        open(new Intent());
        // Three parents give three panels; the first has the toggle plus three tags, so four
        // children.
        assertEquals(3, profile.predicateArray.length);
        assertEquals("Gastronomie", profile.textViewArray[0].getText().toString());
        assertEquals(4, profile.predicateArray[0].getChildCount());
        // Every tag starts selected, so this click deselects id 11. The server then stores 7 of
        // the 8 ids, with 12 kept and 11 gone.
        child(0, 1).performClick();

        Intent next = submitAndWait();
        assertEquals("prehome", next.getStringExtra("type"));
        // Submitting saves the current user's token in the userCredential preferences.
        String token = app.getSharedPreferences("userCredential", Context.MODE_PRIVATE).getString("userToken", null);
        assertEquals(app.getCurrentUser().getToken(), token);
        // Reads the stored profile back from the server to check what was sent.
        JSONObject profiling = new JSONObject(call("user/profile", "data={\"token\":\"" + token + "\"}"))
                .getJSONObject("profile").getJSONObject("profiling");
        assertEquals(7, profiling.length());
        assertTrue(!profiling.has("11") && profiling.has("12"));
    }

    @Test
    public void headersOpenOnePanelAtATime() throws Exception {
        logIn("nouveau", "soleil");
        open(new Intent());
        TextView submitText = profile.findViewById(R.id.categorySubmitText);
        // With no panel open, the button offers to skip; opening a panel changes it to validate.
        assertEquals(profile.getString(R.string.skip), submitText.getText().toString());

        profile.textViewArray[0].performClick();
        assertEquals(View.VISIBLE, profile.predicateArray[0].getVisibility());
        assertEquals(profile.getString(R.string.validate), submitText.getText().toString());
        profile.textViewArray[1].performClick();
        assertEquals(View.VISIBLE, profile.predicateArray[1].getVisibility());
        // Opening a second panel starts a hide animation on the first, and openLayout points at
        // the new one.
        assertTrue(profile.predicateArray[0].getAnimation() instanceof Profile.ScaleAnimToHide);
        assertTrue(profile.openLayout == profile.predicateArray[1]);
    }

    @Test
    public void tagsAndTheToggleSelectAndDeselect() throws Exception {
        logIn("nouveau", "soleil");
        open(new Intent());
        TextView toggle = child(1, 0);
        // All eight subcategories start selected.
        assertEquals(8, profile.categories.size());

        // Deselecting one tag switches the toggle to checkAll with the "all" label; selecting it
        // again switches it back to uncheckAll.
        child(1, 2).performClick();
        assertEquals("unselected", state(child(1, 2)));
        assertEquals("checkAll", toggle.getTag());
        assertEquals(profile.getString(R.string.all), toggle.getText().toString());
        child(1, 2).performClick();
        assertEquals("uncheckAll", toggle.getTag());

        // In its uncheckAll state the toggle deselects all three tags of panel 1, removing ids 21,
        // 22 and 23 and leaving the others in order.
        toggle.performClick();
        for (int c = 1; c < 4; c++) {
            assertEquals("unselected", state(child(1, c)));
        }
        assertEquals(Arrays.asList(11, 12, 13, 31, 32), profile.categories);
        // A second tap selects the panel again, bringing the count back to 8, and the label turns
        // to "x " plus the none text.
        toggle.performClick();
        assertEquals(8, profile.categories.size());
        assertEquals("x " + profile.getString(R.string.noone), toggle.getText().toString());
    }

    @Test
    public void editModePreselectsTheProfilingAndReturnsToDeal() throws Exception {
        fr.solberel.myprovence.model.User user = logIn("claire", "provence");
        // The profiling is set before the screen opens, so edit mode selects only ids 11 and 21.
        user.setProfiling(Arrays.asList(11, 21));
        open(new Intent().putExtra("type", "edit"));
        assertEquals("selected", state(child(0, 1)));
        assertEquals("unselected", state(child(0, 2)));
        assertEquals(Arrays.asList(11, 21), profile.categories);

        Intent next = submitAndWait();
        assertEquals(Deal.class.getName(), next.getComponent().getClassName());
        // In edit mode, submitting returns to Deal with fragment 1 instead of going to the
        // prehome.
        assertEquals(1, next.getIntExtra("fragment", 0));
    }

    @Test
    public void aRefusedEditShowsTheError() throws Exception {
        // logIn set this same instance as the current user, so the bad token is the one the submit
        // sends.
        logIn("nouveau", "soleil").setToken("expired");
        open(new Intent());
        profile.findViewById(R.id.categorySubmit).performClick();

        // The progress dialog is itself an AlertDialog, so the wait moves past it to the dialog
        // shown after the reply.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(profile.getString(R.string.preferences_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
