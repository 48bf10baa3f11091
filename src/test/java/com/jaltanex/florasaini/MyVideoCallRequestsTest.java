/*
 * Robolectric tests of MyVideoCallRequestsActivity, opened with the Intent that the private-call
 * tab's button starts and fed by the calls in server.db(). openList waits until each seeded call
 * has a row, and rows are matched to calls by their time-slot text. waitSettled moves the main
 * looper's clock while it polls so that item animations finish. The tall screen qualifier gives
 * the list room to lay out every seeded row at once, which openList's child count relies on. Tests
 * change call status, tokens or backend hours, then tap a row's controls and read the rows,
 * dialogs, toasts and started intents.
 */
package com.jaltanex.florasaini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltanex.florasaini.activity.HelpSupportActivity;
import com.jaltanex.florasaini.activity.HomeScreen;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;
import com.jaltanex.florasaini.videocall.MyVideoCallRequestsActivity;
import com.jaltanex.florasaini.videocall.VcRequestVm;
import com.jaltanex.florasaini.videocall.VideoCallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** My video-call requests: the paged list, reloads, join, accept of a reschedule, the reschedule dialog, help. */
@Config(qualifiers = "w411dp-h2000dp")
public class MyVideoCallRequestsTest extends BackendTest {

    /** Signs in, starts the home screen and taps a button of the private-video-call tab: the Intent it starts. */
    static Intent tapOnPrivateCallTab(int buttonId) {
        signIn();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        waitFor(() -> SingletonUserInfo.getInstance().isUserLoggedIn() && home.findViewById(R.id.frag_pager) != null
                && ((ViewPager) home.findViewById(R.id.frag_pager)).getAdapter() != null);
        ViewPager pager = home.findViewById(R.id.frag_pager);
        // Pages through the home pager until the button exists, trying each page at most once; if
        // no page has it, the click below throws a NullPointerException.
        for (int i = 0; home.findViewById(buttonId) == null && i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            waitFor(() -> true);
        }
        home.findViewById(buttonId).performClick();
        // The Intent that the click started, recorded by Robolectric rather than launched.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Waits for the condition with the clock running, so that the list's item animations end. */
    private static void waitSettled(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll first advances the main looper by 200 ms, so animations and delayed posts
            // run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private ActivityController<MyVideoCallRequestsActivity> controller;

    private MyVideoCallRequestsActivity openList() {
        Intent intent = tapOnPrivateCallTab(R.id.bt_my_requests);
        controller = Robolectric.buildActivity(MyVideoCallRequestsActivity.class, intent).setup();
        MyVideoCallRequestsActivity activity = controller.get();
        waitSettled(() -> {
            // Ready only when every backend call has a row and the list holds no other child, such
            // as a paging footer.
            for (int i = 0; i < calls().size(); i++) if (row(activity, calls().get(i).getAsJsonObject().get("_id").getAsString()) == null) return false;
            return list(activity).getChildCount() == calls().size();
        });
        return activity;
    }

    private JsonArray calls() {
        return server.db().getAsJsonArray("video_calls");
    }

    private JsonObject call(String id) {
        // A linear search by _id; an unknown id fails the test with an AssertionError that names
        // it.
        for (int i = 0; i < calls().size(); i++) if (calls().get(i).getAsJsonObject().get("_id").getAsString().equals(id)) return calls().get(i).getAsJsonObject();
        throw new AssertionError(id);
    }

    private static RecyclerView list(MyVideoCallRequestsActivity activity) {
        return activity.findViewById(R.id.rcvVcRequestList);
    }

    /** The row of the call, found by its time slot, else null. */
    private View row(MyVideoCallRequestsActivity activity, String id) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView slot = list.getChildAt(i).findViewById(R.id.tvTimeSlot);
            // The match is by time_slot text, so time slots must be unique among the seeded calls;
            // a row that is off screen or not yet bound yields null.
            if (slot != null && slot.getText().toString().equals(call(id).get("time_slot").getAsString())) return list.getChildAt(i);
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void grantCallPermissions(Activity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static String dayAndMonth(String date) throws Exception {
        // Turns the year-month-day form into a two-digit day and a short month name in the default
        // locale, the form the row's booking date shows.
        return new SimpleDateFormat("dd MMM").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
    }

    @Test
    public void theListPagesThroughTheRequestsWithTheirStatusPills() throws Exception {
        MyVideoCallRequestsActivity activity = openList();
        // Pairs each seeded call id with its row's pill text; an accepted call's pill reads
        // "Reschedule".
        String[][] pills = {{"vc-accepted", "Reschedule"}, {"vc-pending", "Pending"}, {"vc-rescheduled", "Rescheduled"},
                {"vc-completed", "Completed"}, {"vc-rejected", "Rejected"}, {"vc-pending-2", "Pending"}};
        for (String[] pill : pills) {
            View row = row(activity, pill[0]);
            assertEquals(pill[1], text(row, R.id.tvRescheduleCall));
            assertEquals("Asha Verma", text(row, R.id.tvRequestBy));
            assertEquals(dayAndMonth(call(pill[0]).get("date").getAsString()), text(row, R.id.tvBookingDate));
            // Join now shows on the accepted row only and Accept on the rescheduled row only; the
            // id serves as the assert message.
            assertEquals(pill[0], pill[0].equals("vc-accepted"), shown(row, R.id.tvJoinNow));
            assertEquals(pill[0], pill[0].equals("vc-rescheduled"), shown(row, R.id.tvAccept));
        }
        assertEquals("Rescheduled by Artist", text(row(activity, "vc-rescheduled"), R.id.tvRescheduleByLabel));
        // A call that nobody rescheduled has an empty label.
        assertEquals("", text(row(activity, "vc-pending"), R.id.tvRescheduleByLabel));
    }

    @Test
    public void aFailedFirstPageShowsNoInternetAndItsMessageAndRetryReloadsToTheEmptyText() {
        Intent intent = tapOnPrivateCallTab(R.id.bt_my_requests);
        JsonObject fan = server.db().getAsJsonObject("fan");
        fan.addProperty("token", "signed-in-elsewhere"); // the backend refuses the stored token
        MyVideoCallRequestsActivity activity = Robolectric.buildActivity(MyVideoCallRequestsActivity.class, intent).setup().get();
        View noInternet = activity.findViewById(com.florasaini.R.id.layoutNoInternet);
        // The refused first page shows the no-internet layout and the backend's message as a
        // toast, and it hides the swipe list.
        waitFor(() -> noInternet.getVisibility() == View.VISIBLE);
        assertEquals("Your session has expired, please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.swpVcRequestList).getVisibility());

        // Restores the valid token and empties the calls, so the retry succeeds but has nothing to
        // show.
        fan.addProperty("token", SEED_TOKEN);
        while (calls().size() > 0) calls().remove(0);
        tap(activity.findViewById(com.florasaini.R.id.btn_error_retry));
        // After the retry the empty text replaces the error layout, and the list stays hidden.
        waitSettled(() -> activity.findViewById(R.id.tvNoRecordsFound).getVisibility() == View.VISIBLE
                && noInternet.getVisibility() == View.GONE);
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void joinAsksThePermissionsThenGetsTheKeysReportsTheJoinAndOpensTheCall() {
        MyVideoCallRequestsActivity activity = openList();
        // The first tap, without granted permissions, only requests them, camera and audio among
        // them.
        tap(row(activity, "vc-accepted").findViewById(R.id.tvJoinNow));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));
        shadowOf(activity).getNextStartedActivity(); // the permission request
        waitFor(() -> true);
        assertFalse(call("vc-accepted").has("channel")); // no keys asked yet

        // Once permissions are granted, the same tap fetches the keys. That stores a channel on
        // the call, records a customer join and starts VideoCallActivity with the channel, app id
        // and uid.
        grantCallPermissions(activity);
        tap(row(activity, "vc-accepted").findViewById(R.id.tvJoinNow));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), started.getComponent().getClassName());
        JsonObject call = call("vc-accepted");
        assertEquals(call.get("channel").getAsString(), started.getStringExtra("channelName"));
        // The app id and uid are the values that the test backend hands out.
        assertEquals("stub-rtc-app", started.getStringExtra("agoraAppId"));
        assertEquals("1001", started.getStringExtra("customerUid"));
        assertEquals("customer", call.getAsJsonArray("joins").get(0).getAsJsonObject().get("by").getAsString());
    }

    @Test
    public void aJoinTheBackendRefusesShowsItsMessage() {
        MyVideoCallRequestsActivity activity = openList();
        call("vc-accepted").addProperty("status", "rejected"); // the artist turned it down meanwhile
        grantCallPermissions(activity);
        // The row still shows Join from the first load; the backend's refusal comes back as an
        // Error dialog with its message, and nothing is started.
        tap(row(activity, "vc-accepted").findViewById(R.id.tvJoinNow));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("Only an accepted video call can be joined", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void acceptOfTheArtistsRescheduleReloadsTheRowAsAccepted() {
        MyVideoCallRequestsActivity activity = openList();
        // Accept goes to the backend first; the row reads Reschedule only after the list reloads
        // with the new status.
        tap(row(activity, "vc-rescheduled").findViewById(R.id.tvAccept));
        waitFor(() -> call("vc-rescheduled").get("status").getAsString().equals("accepted"));
        waitSettled(() -> row(activity, "vc-rescheduled") != null
                && text(row(activity, "vc-rescheduled"), R.id.tvRescheduleCall).equals("Reschedule"));
        assertFalse(shown(row(activity, "vc-rescheduled"), R.id.tvAccept));
    }

    @Test
    public void aRescheduleThroughTheDialogKeptOverARotationReachesTheBackendAndTheListShowsTheNewDate() throws Exception {
        server.db().getAsJsonObject("call_hours").addProperty("close", "11:00"); // nothing left today
        tap(row(openList(), "vc-rescheduled").findViewById(R.id.tvRescheduleCall));
        controller.recreate(); // a rotation with the dialog open
        MyVideoCallRequestsActivity activity = controller.get();
        // The dialog fragment is tagged with the activity's simple class name, and after recreate
        // the restored fragment is fetched by that tag.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MyVideoCallRequestsActivity") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MyVideoCallRequestsActivity");
        View view = dialog.requireView();
        TextView noSlots = view.findViewById(R.id.tvNotTimeSlotAvail);
        // The no-slots text names today, the date the dialog selects first.
        waitFor(() -> noSlots.getVisibility() == View.VISIBLE);
        assertTrue(noSlots.getText().toString().startsWith("No slots are available on " + LocalDate.now()));
        RecyclerView dates = view.findViewById(R.id.rvAvailableDates);
        // Thirty selectable dates starting today, as child 3 being today plus three days shows.
        assertEquals(30, dates.getAdapter().getItemCount());

        String day = LocalDate.now().plusDays(3).toString();
        dates.getChildAt(3).performClick();
        RecyclerView slots = view.findViewById(R.id.rv_slots);
        // That day has four slots, and child 1 is 09:30 AM; confirm stays unclickable until a slot
        // is picked.
        waitFor(() -> slots.getVisibility() == View.VISIBLE && slots.getChildCount() == 4);
        assertEquals(new SimpleDateFormat("MMMM").format(new SimpleDateFormat("yyyy-MM-dd").parse(day)), text(view, R.id.tvMonth));
        View confirm = view.findViewById(R.id.tvConfirm);
        assertFalse(confirm.isClickable());
        assertEquals("09:30 AM", ((TextView) slots.getChildAt(1)).getText().toString());
        slots.getChildAt(1).performClick();
        assertTrue(confirm.isClickable());

        tap(confirm);
        // The backend keeps the new date and time and marks the customer as the one who
        // rescheduled.
        waitFor(() -> call("vc-rescheduled").get("date").getAsString().equals(day));
        assertEquals("09:30 AM", call("vc-rescheduled").get("time").getAsString());
        assertEquals("customer", call("vc-rescheduled").get("rescheduled_by").getAsString());
        // The dialog closes, and the reloaded row shows the new day and month with "Rescheduled by
        // you".
        waitSettled(() -> dialog.getDialog() == null && row(activity, "vc-rescheduled") != null);
        View row = row(activity, "vc-rescheduled");
        assertEquals(dayAndMonth(day), text(row, R.id.tvBookingDate));
        assertEquals("Rescheduled by you", text(row, R.id.tvRescheduleByLabel));
    }

    @Test
    public void aRowBoundToAnotherRequestShowsOnlyThatOneAlsoInSpanish() {
        // A Spanish default locale for the whole test; finally restores Locale.US.
        Locale.setDefault(new Locale("es"));
        try {
            // vc-pending starts ten minutes from now but is not accepted, so its row has no Join.
            HomeTabsTest.moveTo(call("vc-pending"), LocalDateTime.now().plusMinutes(10));
            MyVideoCallRequestsActivity activity = openList();
            RecyclerView list = list(activity);
            RecyclerView.Adapter adapter = list.getAdapter();
            RecyclerView.ViewHolder pending = list.getChildViewHolder(row(activity, "vc-pending"));
            RecyclerView.ViewHolder completed = list.getChildViewHolder(row(activity, "vc-completed"));
            // Read before the holder is rebound, since bindViewHolder sets the holder's position
            // to the one it is bound to.
            int completedAt = completed.getAdapterPosition();
            assertFalse(shown(pending.itemView, R.id.tvJoinNow));

            // As RecyclerView does when it takes a holder for another row
            adapter.bindViewHolder(completed, list.getChildAdapterPosition(row(activity, "vc-rescheduled")));
            // The completed row's holder, bound to the rescheduled position, shows that row's
            // label.
            assertTrue(shown(completed.itemView, R.id.tvRescheduleByLabel));
            assertEquals("Rescheduled by Artist", text(completed.itemView, R.id.tvRescheduleByLabel));
            adapter.bindViewHolder(pending, completedAt);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11)); // past the countdown armed for vc-pending
            // After the pending holder was rebound to the completed call, the timer armed for
            // vc-pending has fired without switching the holder back or showing Join.
            assertEquals("Completed", text(pending.itemView, R.id.tvRescheduleCall));
            assertFalse(shown(pending.itemView, R.id.tvJoinNow));
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void aFailedNextPageKeepsEveryRowAboveItsFooter() {
        call("vc-completed").add("time_slot", new JsonObject()); // the second page cannot be read
        Intent intent = tapOnPrivateCallTab(R.id.bt_my_requests);
        MyVideoCallRequestsActivity activity = Robolectric.buildActivity(MyVideoCallRequestsActivity.class, intent).setup().get();
        // Index 5 is the footer below the five first-page rows, and its error layout must be on
        // screen.
        waitSettled(() -> list(activity).getChildCount() == 5 + 1 // the footer, once page 2 has failed
                && list(activity).getChildAt(5).findViewById(com.florasaini.R.id.loadmore_errorlayout) != null
                && list(activity).getChildAt(5).findViewById(com.florasaini.R.id.loadmore_errorlayout).isShown());
        // Every first-page row is still listed above the footer after the failure.
        for (String id : new String[]{"vc-pending-2", "vc-pending", "vc-rescheduled", "vc-accepted", "vc-rejected"}) assertNotNull(id, row(activity, id));
        assertTrue(list(activity).getChildAt(5).findViewById(com.florasaini.R.id.loadmore_errorlayout).isShown());
    }

    @Test
    public void withNoCallTodayTheRequestsStayListedAndLeavingEndsThePagingThreads() throws Exception {
        // With vc-accepted pending there is no call today, which the requests list must not take
        // as an empty list.
        call("vc-accepted").addProperty("status", "pending");
        MyVideoCallRequestsActivity activity = openList();
        VcRequestVm requests = ViewModelProviders.of(activity).get(VcRequestVm.class);
        Object before = requests.getTodayVcLiveData().getValue();
        requests.getTodayVcList(); // today's calls (none) answer after the list, as on a reload
        // The today LiveData holds a new value once that answer arrives; the list must stay
        // visible with no empty text.
        waitFor(() -> requests.getTodayVcLiveData().getValue() != before);
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoRecordsFound).getVisibility());

        // Destroying the screen must shut down the view model's private executor, which is read by
        // reflection through its field name.
        controller.pause().stop().destroy();
        Field pool = VcRequestVm.class.getDeclaredField("executor");
        pool.setAccessible(true);
        assertTrue(((ExecutorService) pool.get(requests)).isShutdown());
    }

    @Test
    public void helpOpensHelpAndSupportWithTheRequestId() {
        MyVideoCallRequestsActivity activity = openList();
        tap(row(activity, "vc-completed").findViewById(R.id.ivHelp));
        // Help starts HelpSupportActivity with the call's _id as ORDER_ID and the capture type
        // Video Call.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpSupportActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("vc-completed", help.getStringExtra("ORDER_ID"));
        assertEquals("Video Call", help.getStringExtra("CAPTURE_TYPE"));
    }
}
