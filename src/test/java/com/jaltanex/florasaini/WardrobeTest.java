/*
 * Drives the home and wardrobe screens under Robolectric against the local stub backend held in
 * server. It reads and edits the stub's seed data through items() and fan(), so later answers
 * change. Helpers sign in, open the Wardrobe tab or an item's detail screen, fill the purchase
 * form and scroll grids so the app asks for the next page. Paging tests count adapter rows, where
 * a trailing progress footer means more pages remain. Purchase tests check the dialog or toast
 * shown, the wallet balance in SingletonUserInfo and the order the stub recorded.
 */
package com.jaltanex.florasaini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltanex.florasaini.activity.HomeScreen;
import com.jaltanex.florasaini.activity.WardrobeDetailsActivity;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;
import com.jaltanex.florasaini.fragment.FragmentWardrobe;
import com.jaltanex.florasaini.fragment.FragmentWardrobeNew;
import com.jaltanex.florasaini.models.BucketDetails;
import com.jaltanex.florasaini.retrofit.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StubServer;

/** The wardrobe tab's paged grid, the other wardrobe page's grid, and buying an item with coins. */
public class WardrobeTest extends BackendTest {

    /**
     * Set by startHome, which every test calls first, directly or through a helper, before
     * touching the home screen.
     */
    private HomeScreen home;

    /**
     * The stub's live wardrobe array, so edits here change what the next request is answered with.
     */
    private JsonArray items() {
        return server.db().getAsJsonArray("wardrobe");
    }

    /**
     * The stub's signed-in fan; its "coins" property is the balance that purchases check and
     * reduce.
     */
    private JsonObject fan() {
        return server.db().getAsJsonObject("fan");
    }

    private void startHome() {
        signIn();
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The session loads in the background, so tabs and buckets are only read once the user
        // counts as logged in.
        waitFor(() -> SingletonUserInfo.getInstance().isUserLoggedIn());
    }

    /** Taps the Wardrobe tab and waits for the grid's first page. */
    private RecyclerView openWardrobeTab() {
        startHome();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() > 0);
        // Tabs carry custom views, so the Wardrobe tab is found by the text of tv_tab_name rather
        // than by position.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView name = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_name);
            if ("Wardrobe".contentEquals(name.getText())) tabs.getTabAt(i).view.performClick();
        }
        // The grid exists only once the tab's fragment is created, and its adapter is set after
        // that.
        waitFor(() -> home.findViewById(R.id.rcv_wardrobe_list) != null
                && ((RecyclerView) home.findViewById(R.id.rcv_wardrobe_list)).getAdapter() != null);
        return home.findViewById(R.id.rcv_wardrobe_list);
    }

    /** Details of the grid's item at the position, opened by the Intent its tap starts. */
    private WardrobeDetailsActivity openItem(int position) {
        RecyclerView grid = openWardrobeTab();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records the started Intent instead of launching the screen, so the detail
        // activity is built by hand from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(WardrobeDetailsActivity.class, intent).setup().get();
    }

    private static void buy(WardrobeDetailsActivity details, String name, String phone, String email) {
        ((EditText) details.findViewById(R.id.et_name)).setText(name);
        ((EditText) details.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) details.findViewById(R.id.et_email)).setText(email);
        details.findViewById(R.id.btn_buy).performClick();
    }

    private static String text(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The adapter uses layout ids as view types, so a last row of item_progress is the loading
     * footer shown while more pages remain.
     */
    private static boolean endsInFooter(RecyclerView grid) {
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        return adapter.getItemViewType(adapter.getItemCount() - 1) == R.layout.item_progress;
    }

    private static void scrollToEndAndWaitFor(RecyclerView grid, int count) {
        // Bringing the footer into view makes the grid ask for the next page; the wait lasts until
        // the adapter has count rows.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        waitFor(() -> grid.getAdapter().getItemCount() == count);
    }

    @Test
    public void theTabsGridLoadsEachPageOnScrollUntilTheLast() {
        RecyclerView grid = openWardrobeTab();
        // Ten rows match the stub's ITEMS_PER_PAGE, plus one footer row.
        assertEquals(10 + 1, grid.getAdapter().getItemCount());
        assertTrue(endsInFooter(grid));
        scrollToEndAndWaitFor(grid, 20 + 1);
        assertTrue(endsInFooter(grid));
        // These counts assume the seed holds 21 to 30 items, so the third page is the last and
        // drops the footer.
        scrollToEndAndWaitFor(grid, items().size());
        assertFalse(endsInFooter(grid));

        // Scrolling to the last item after the final page gives the grid another chance to ask for
        // more, which the isLoading check rules out.
        grid.scrollToPosition(items().size() - 1);
        waitFor(() -> grid.findViewHolderForAdapterPosition(items().size() - 1) != null);
        // The wardrobe tab is a child fragment of the first fragment in the home screen's manager.
        FragmentWardrobeNew tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments())
            if (f instanceof FragmentWardrobeNew) tab = (FragmentWardrobeNew) f;
        assertFalse("no page is asked for after the last", tab.isLoading());
        TextView lastName = grid.findViewHolderForAdapterPosition(items().size() - 1).itemView.findViewById(R.id.tv_name);
        assertEquals(items().get(items().size() - 1).getAsJsonObject().get("name").getAsString(), lastName.getText().toString());
    }

    private static void scrollDown(NestedScrollView scroll) {
        // Lets main-thread work run for a frame, so the grid takes its new rows and the content
        // grows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the grid takes its new rows
        // Moving to the top first makes the move to the bottom a real change of position, even
        // when the view already sat there.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
    }

    @Test
    public void theOtherWardrobePageGrowsItsGridToTheLastPageAskingAgainForAFailedPage() {
        startHome();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.home_container,
                FragmentWardrobe.getInstance(SingletonUserInfo.getInstance().getBucketDataList().get(2))).commitNow();
        RecyclerView grid = home.findViewById(R.id.rcv_wardrobe_list);
        NestedScrollView scroll = home.findViewById(R.id.nestedscrollview);
        waitFor(() -> grid.getAdapter() != null);
        // The first page has already answered, so stopping the server now makes the second page's
        // request fail.
        server.stop(); // page 2 fails
        scrollDown(scroll);
        waitFor(() -> home.findViewById(com.florasaini.R.id.layoutNoInternet).getVisibility() == View.VISIBLE);
        // A new stub on the same port reloads the seed, so items() now reads its fresh database.
        server = StubServer.start(Uri.parse(ApiClient.getRootUrl()).getPort());
        // Each scroll must ask again for the page that failed, growing the grid to 21 rows and
        // then to every item.
        for (int count : new int[]{20 + 1, items().size()}) {
            scrollDown(scroll);
            waitFor(() -> grid.getAdapter().getItemCount() == count);
        }
        assertFalse(endsInFooter(grid));
    }

    @Test
    public void leavingAWardrobePageBeforeItsAnswersArriveIsQuiet() {
        startHome();
        while (items().size() > 0) items().remove(0); // the grids answer "No data found"
        BucketDetails bucket = SingletonUserInfo.getInstance().getBucketDataList().get(2);
        for (Fragment page : new Fragment[]{FragmentWardrobeNew.getInstance(bucket), FragmentWardrobe.getInstance(bucket)}) {
            // Each page is removed as soon as it is shown, so its requests are still pending after
            // it is gone.
            home.getSupportFragmentManager().beginTransaction().replace(R.id.home_container, page).commitNow();
            home.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        }
        // Waits a second so the answers arrive after removal; a toast from a page no longer shown
        // would fail the test.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPurchaseWithEnoughCoinsTakesTheBalanceFromTheBackend() {
        WardrobeDetailsActivity details = openItem(0);
        // Set after the session loaded, so the app's balance and the stub's differ.
        fan().addProperty("coins", 900); // spent elsewhere since the session loaded 1000
        details.findViewById(R.id.rb_work).performClick();
        buy(details, "Asha Verma", "9876543210", "Asha.Verma@example.com");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(details.getString(R.string.msg_wardrobe_purchased), text(ShadowAlertDialog.getLatestAlertDialog()));
        int price = items().get(0).getAsJsonObject().get("coins").getAsInt();
        // With a price of 300, for example, the app must hold 600 (the stub's 900 less the price),
        // not 700 from its own 1000.
        assertEquals(String.valueOf(900 - price), SingletonUserInfo.getInstance().getWalletBalance());
        JsonObject order = server.db().getAsJsonArray("purchases").get(0).getAsJsonObject();
        assertEquals(items().get(0).getAsJsonObject().get("_id").getAsString(), order.get("product_id").getAsString());
        // The app is expected to send the ten digits with "+91" in front and the email in lower
        // case.
        assertEquals("+919876543210", order.get("delivery_mobile").getAsString());
        assertEquals("asha.verma@example.com", order.get("delivery_email").getAsString());
        assertEquals("work", order.get("delivery_place").getAsString());
    }

    @Test
    public void tooFewCoinsShowTheRechargeDialogAndBuyNothing() {
        // Set before the home screen loads, so the session starts at 100 coins.
        fan().addProperty("coins", 100);
        WardrobeDetailsActivity details = openItem(0);
        buy(details, "Asha Verma", "9876543210", "asha@example.com");
        waitFor(() -> true);

        AlertDialog recharge = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(recharge.isShowing());
        // The stub's refusal text differs, so this message comes from the app's own check; the
        // wallet left at "100" shows no coins went.
        assertTrue(text(recharge), text(recharge).contains("You need " + items().get(0).getAsJsonObject().get("coins").getAsString() + " coins"));
        assertEquals("100", SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void aRefusalFromTheBackendShowsItsMessage() {
        WardrobeDetailsActivity details = openItem(0);
        // Changed after the details opened, so only the stub's purchase check refuses the item,
        // answering with its error flag and this message.
        items().get(0).getAsJsonObject().addProperty("stock", 0); // sold out since the grid loaded
        buy(details, "Asha Verma", "9876543210", "asha@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Sorry, this item is sold out", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(fan().get("coins").getAsString(), SingletonUserInfo.getInstance().getWalletBalance());
    }

    @Test
    public void theFormShowsOnlyItsFirstFailingCheck() {
        WardrobeDetailsActivity details = openItem(0);
        EditText name = details.findViewById(R.id.et_name);
        EditText phone = details.findViewById(R.id.et_phone);
        EditText email = details.findViewById(R.id.et_email);

        // Only the name is checked as failing; no toast means no request went out.
        buy(details, "Asha#", "", "");
        assertEquals("Invalid Name", name.getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Errors stay on a field until cleared, so each step clears the one it expects to be gone.
        name.setError(null);
        buy(details, "Asha Verma", "12345", "asha@");
        assertNull(name.getError());
        assertEquals("Mobile number should contain 10 digits", phone.getError().toString());
        assertNull(email.getError());

        phone.setError(null);
        buy(details, "Asha Verma", "1234567", "asha@");
        assertEquals("Invalid email", email.getError().toString());
    }
}
