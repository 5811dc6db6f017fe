/*
 * Exercises Deal against a test server from ServerTestCase. Each test logs in or sets a guest,
 * opens a section through the "fragment" extra and waits for the asynchronous reply to fill the
 * ListView. It then taps rows, hearts, dialogs and menu rows. Favourite changes are checked both
 * on screen and by asking the server for the wishlist directly.
 */
package fr.solberel.myprovence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.solberel.myprovence.custom.BonPlanAdapter;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DealTest extends ServerTestCase {

    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
    private Deal deal;

    private ListView open(int section) {
        // visible() attaches the window, so the ListView lays out rows that getChildAt can return.
        deal = Robolectric.buildActivity(Deal.class, new Intent().putExtra("fragment", section)).setup().visible().get();
        return shownList();
    }

    private ListView shownList() {
        // The fragment's root view is the ListView itself; the second wait covers the server reply
        // and the first layout.
        waitUntil(() -> deal.getFragmentManager().findFragmentById(R.id.container).getView() != null);
        ListView list = (ListView) deal.getFragmentManager().findFragmentById(R.id.container).getView();
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int resourceOf(ImageView image) {
        // Robolectric's shadow remembers which drawable resource a drawable came from, so
        // placeholders and heart states compare as resource ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private AlertDialog clickHeart(View row) {
        ImageView heart = row.findViewById(R.id.bonPlanFavorite);
        heart.performClick();
        // Returns the latest dialog shown anywhere, which may be null or an older dialog when the
        // tap shows none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        waitUntil(() -> !dialog.isShowing());
    }

    private String wishlist(String token) throws Exception {
        StringBuilder ids = new StringBuilder();
        // Asks the server directly; ids 1, 2 and 3 come back as "1 2 3".
        JSONObject reply = new JSONObject(call("bonplan/whishlist/list", "data={\"token\":\"" + token + "\"}"));
        for (int i = 0; i < reply.getJSONArray("bonsplans").length(); i++) {
            ids.append(reply.getJSONArray("bonsplans").getJSONObject(i).getInt("id")).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void theDealsListShowsEachDealWithItsImages() throws Exception {
        logIn("claire", "provence");
        ListView list = open(1);
        // Six deals. The first is already a favourite and carries two category icons; the test
        // waits until its three images arrive in the three fetcher modes: a plain photo, a round
        // avatar and a tinted icon.
        assertEquals(6, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("Calissons du Cours Mirabeau", text(first, R.id.bonPlanTitle));
        assertEquals("Aix-en-Provence", text(first, R.id.bonPlanCity));
        assertEquals("Suggéré par marie", text(first, R.id.bonPlanContributor));
        assertEquals("Suggéré par Paul Fabre", text(list.getChildAt(1), R.id.bonPlanContributor));
        assertEquals(R.drawable.favorite_on, resourceOf(first.findViewById(R.id.bonPlanFavorite)));
        ViewGroup categories = first.findViewById(R.id.bonPlanCategories);
        assertEquals(2, categories.getChildCount());
        ImageView photo = first.findViewById(R.id.bonPlanImage);
        ImageView avatar = first.findViewById(R.id.bonPlanContributorImage);
        ImageView icon = (ImageView) categories.getChildAt(0);
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable && avatar.getDrawable() instanceof RoundedBitmapDrawable
                && icon.getColorFilter() != null);

        // Row 3 is built fresh to show the placeholders used when a deal has no photo or
        // contributor image.
        View noPhoto = list.getAdapter().getView(3, null, list);
        assertEquals(R.drawable.no_photo, resourceOf(noPhoto.findViewById(R.id.bonPlanImage)));
        assertEquals(R.drawable.icon_contributor, resourceOf(noPhoto.findViewById(R.id.bonPlanContributorImage)));
    }

    @Test
    public void aUserAddsAtOnceAndRemovesAfterConfirming() throws Exception {
        String token = logIn("claire", "provence").getToken();
        ListView list = open(1);
        View second = list.getChildAt(1);
        // Adding needs no confirmation: no dialog appears, and the heart turns on once the server
        // has the deal.
        assertNull(clickHeart(second));
        waitUntil(() -> resourceOf(second.findViewById(R.id.bonPlanFavorite)) == R.drawable.favorite_on);
        assertEquals("1 2 3", wishlist(token));
        // Rebinding the same row view for the same position keeps the heart on.
        list.getAdapter().getView(1, second, list);
        assertEquals(R.drawable.favorite_on, resourceOf(second.findViewById(R.id.bonPlanFavorite)));

        // Removing asks first. Refusing leaves the favourite, and the next tap builds a new dialog
        // whose confirm removes deal 1 on the server.
        AlertDialog refused = clickHeart(list.getChildAt(0));
        assertEquals(deal.getString(R.string.confirm_delete_deal), shadowOf(refused).getMessage().toString());
        press(refused, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog confirm = clickHeart(list.getChildAt(0));
        assertNotSame(refused, confirm);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> resourceOf(list.getChildAt(0).findViewById(R.id.bonPlanFavorite)) == R.drawable.favorite_off);
        assertEquals("2 3", wishlist(token));
    }

    @Test
    public void aGuestIsAskedToLogIn() {
        // A guest's heart tap asks them to log in; accepting sends them to Home and finishes Deal.
        app.setUser(null);
        ListView list = open(1);
        assertEquals(deal.getString(R.string.whish_connect),
                shadowOf(clickHeart(list.getChildAt(0))).getMessage().toString());
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Home.class.getName(), shadowOf(deal).getNextStartedActivity().getComponent().getClassName());
        assertTrue(deal.isFinishing());
    }

    @Test
    public void aReplyAfterTheRowShowsAnotherDealMarksTheTappedDeal() throws Exception {
        String token = logIn("claire", "provence").getToken();
        ListView list = open(1);
        BonPlanAdapter adapter = (BonPlanAdapter) list.getAdapter();
        View second = list.getChildAt(1);
        clickHeart(second);
        // The row view is rebound to position 3 before the reply arrives; the reply must still
        // mark the item tapped at position 1.
        adapter.getView(3, second, list);
        waitUntil(() -> adapter.getItem(1).getIsFavorite());
        assertFalse(adapter.getItem(3).getIsFavorite());
        assertEquals("1 2 3", wishlist(token));
    }

    @Test
    public void aRefusedFavouriteShowsTheErrorCodeAndTheNextTapAddsIt() throws Exception {
        String token = logIn("claire", "provence").getToken();
        ListView list = open(1);
        // An expired token makes the server refuse; the error text ends with the server's code,
        // here 10.
        app.getCurrentUser().setToken("expired");
        clickHeart(list.getChildAt(1));
        // Also waits until no layout is pending on the list.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !list.isLayoutRequested());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(deal.getString(R.string.whishlist_bon_plan_error) + " (10)",
                shadowOf(error).getMessage().toString());

        app.getCurrentUser().setToken(token);
        // With the token back, the tap shows no new dialog and adds the deal.
        assertSame(error, clickHeart(list.getChildAt(1)));
        waitUntil(() -> ((BonPlanAdapter) list.getAdapter()).getItem(1).getIsFavorite());
    }

    @Test
    public void aRemovedFavouriteFadesOutOfTheFavourites() throws Exception {
        logIn("claire", "provence");
        // In the favourites section a confirmed removal takes the row out of the list, leaving the
        // other favourite.
        ListView list = open(2);
        assertEquals(2, app.getFavoriteDealList().size());
        press(clickHeart(list.getChildAt(0)), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Calanque de Sormiou", text(list.getChildAt(0), R.id.bonPlanTitle));
    }

    @Test
    public void favouriteContributorsLeadToTheirDeals() throws Exception {
        logIn("claire", "provence");
        ListView list = open(3);
        // The contributors reply is also stored in GlobalClass, with two entries here.
        assertEquals(2, app.getFavoriteContributorList().size());
        assertEquals("marie", text(list.getChildAt(0), R.id.contributorName));
        assertEquals("2", text(list.getChildAt(0), R.id.contributorCountDeals));
        assertEquals("Paul Fabre", text(list.getChildAt(1), R.id.contributorName));

        // Tapping the second contributor opens section 100 with that contributor's two deals.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ListView deals = shownList();
        assertEquals(2, deals.getAdapter().getCount());
        assertEquals("Calanque de Sormiou", text(deals.getChildAt(1), R.id.bonPlanTitle));
    }

    @Test
    public void aRowsContributorOpensItsDealsAndBackReturns() throws Exception {
        logIn("claire", "provence");
        ListView list = open(1);
        // The contributor area of a deal row also opens that contributor's deals, on the back
        // stack.
        list.getAdapter().getView(3, null, list).findViewById(R.id.bonPlanContributorContainer).performClick();
        ListView deals = shownList();
        assertTrue(deals != list);
        assertEquals(2, deals.getAdapter().getCount());
        assertEquals("Musée Réattu gratuit", text(deals.getChildAt(0), R.id.bonPlanTitle));

        // What Android's Activity.onBackPressed does first; Robolectric's shadow of it only finishes.
        assertTrue(deal.getFragmentManager().popBackStackImmediate());
        // Popping returns to the full list of six deals.
        assertEquals(6, shownList().getAdapter().getCount());
    }

    private View menuRow(int position) {
        RecyclerView menu = deal.findViewById(R.id.leftMenu);
        // Rows get their click listeners when attached, so the wait is for all four rows to be on
        // screen.
        waitUntil(() -> menu.getChildCount() > 3);
        return menu.getChildAt(position);
    }

    @Test
    public void theMenuLeadsToTheSectionsAndTheTutorial() throws Exception {
        logIn("claire", "provence");
        open(1);
        menuRow(1).performClick();
        // Menu rows 1 and 2 show sections 2 and 3; row 3 starts the tutorial with "from" set to
        // "menu" and finishes Deal.
        assertEquals(2, shownSection());
        menuRow(2).performClick();
        assertEquals(3, shownSection());
        menuRow(3).performClick();
        Intent video = shadowOf(deal).getNextStartedActivity();
        assertEquals(Video.class.getName(), video.getComponent().getClassName());
        assertEquals("menu", video.getStringExtra("from"));
        assertTrue(deal.isFinishing());
    }

    private int shownSection() {
        // Idling the main looper lets the committed fragment transaction run before the section is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return deal.getFragmentManager().findFragmentById(R.id.container).getArguments().getInt("section");
    }

    @Test
    public void theAccountRowOpensTheProfileForAUser() throws Exception {
        logIn("claire", "provence");
        open(1);
        assertEquals(deal.getString(R.string.menu_my_account), text(menuRow(0), R.id.rowTextMyAccount));
        menuRow(0).performClick();
        // The Profile screen starts only after the user/profile reply, hence the wait; the reply
        // also leaves the user's profiling as [11, 12, 21].
        waitUntil(() -> shadowOf(deal).peekNextStartedActivity() != null);
        Intent profile = shadowOf(deal).getNextStartedActivity();
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        assertEquals("edit", profile.getStringExtra("type"));
        assertEquals(Arrays.asList(11, 12, 21), app.getCurrentUser().getProfiling());
    }

    @Test
    public void theAccountRowSendsAGuestHome() {
        app.setUser(null);
        open(1);
        assertEquals(deal.getString(R.string.menu_my_account_off), text(menuRow(0), R.id.rowTextMyAccount));
        // A guest goes straight to Home, with no server request.
        menuRow(0).performClick();
        assertEquals(Home.class.getName(), shadowOf(deal).getNextStartedActivity().getComponent().getClassName());
    }
}
