/*
 * Drives VideoCallRequestActivity under Robolectric against the backend stub in `server`, checking
 * both the views and what the stub's db records. Each test opens the screen through openRequest,
 * picks dates and durations (tapForSlots waits for the slot list the backend returns), and reads
 * any booking back from the db's video_calls array. Changes made to server.db() before openRequest
 * decide what the screen loads; one test lowers coins afterwards so that only the backend can
 * refuse.
 */
package com.jaltanex.florasaini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltanex.florasaini.activity.PrivateCallBookedActivity;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;
import com.jaltanex.florasaini.videocall.VideoCallRequestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

/** Requesting a video call: date, duration, slot, language, message, the coin check and the booking. */
@Config(qualifiers = "w411dp-h2000dp")
public class VideoCallRequestTest extends BackendTest {

    private VideoCallRequestActivity openRequest() {
        // The Intent comes from tapping the request button on the private call tab, so the
        // activity gets the extras that screen passes.
        Intent intent = MyVideoCallRequestsTest.tapOnPrivateCallTab(R.id.bt_request_call);
        VideoCallRequestActivity activity = Robolectric.buildActivity(VideoCallRequestActivity.class, intent).setup().get();
        // The condition is already true, so this call matters only for what waitFor does around
        // its check.
        waitFor(() -> true);
        return activity;
    }

    private static RecyclerView list(VideoCallRequestActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(VideoCallRequestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a date or duration and waits for the slots the backend then answers: the slot list. */
    private static RecyclerView tapForSlots(VideoCallRequestActivity activity, int listId, int index) {
        // The old adapter is kept so the wait needs a new adapter instance and at least one child.
        // A list left over from an earlier tap therefore cannot satisfy it. When the backend sends
        // no slots, this wait never succeeds, so that case uses a plain click instead.
        RecyclerView slots = list(activity, R.id.rv_slots);
        Object before = slots.getAdapter();
        list(activity, listId).getChildAt(index).performClick();
        waitFor(() -> slots.getAdapter() != before && slots.getChildCount() > 0);
        return slots;
    }

    private static String slot(RecyclerView slots, int index) {
        // Each child of the slot list is itself the TextView holding the time.
        return ((TextView) slots.getChildAt(index)).getText().toString();
    }

    private JsonArray calls() {
        // This is the stub's live array, so its size and last entry reflect bookings made during
        // the test.
        return server.db().getAsJsonArray("video_calls");
    }

    @Test
    public void aBookingReachesTheBackendWithTheChosenFieldsAndOpensTheBookedScreen() {
        VideoCallRequestActivity activity = openRequest();
        // The header shows the current month in the default locale.
        assertEquals(new SimpleDateFormat("MMMM").format(new Date()), text(activity, R.id.tvMonth));
        assertEquals("5 min", ((TextView) list(activity, R.id.rv_duration).getChildAt(0)).getText().toString());
        // Date index 2 is booked as today plus two days, so index 0 is today. Nothing is awaited
        // after this tap; the slot request that is awaited follows the duration tap.
        list(activity, R.id.rvAvailableDates).getChildAt(2).performClick();
        RecyclerView slots = tapForSlots(activity, R.id.rv_duration, 1);
        // Duration index 1 is booked as 10 minutes and costs 180, which the wallet check at the
        // end depends on.
        assertEquals("180", text(activity, R.id.tv_price));
        assertEquals("09:00 AM", slot(slots, 0));
        assertFalse(activity.findViewById(R.id.bt_continue).isClickable());
        // Slot 1 is the 09:30 sent to the backend; slots start at 09:00 and are 30 minutes apart.
        slots.getChildAt(1).performClick();
        assertTrue(activity.findViewById(R.id.bt_continue).isClickable());

        assertEquals("English", text(activity, R.id.tv_language));
        activity.findViewById(R.id.tv_language).performClick();
        // The language picker is a PopupWindow holding a ListView, and item 1 is Hindi, sent as
        // "lang-hi".
        PopupWindow languages = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView languageList = (ListView) languages.getContentView();
        languageList.performItemClick(languageList.getChildAt(1), 1, 1);
        assertEquals("Hindi", text(activity, R.id.tv_language));
        ((EditText) activity.findViewById(R.id.et_write_message)).setText(" Happy birthday! ");

        activity.findViewById(R.id.bt_continue).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PrivateCallBookedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The new booking is appended, so it is the last entry.
        JsonObject booked = calls().get(calls().size() - 1).getAsJsonObject();
        assertEquals(LocalDate.now().plusDays(2).toString(), booked.get("date").getAsString());
        assertEquals("09:30 AM", booked.get("time").getAsString());
        assertEquals("10", booked.get("duration").getAsString());
        assertEquals("lang-hi", booked.get("language_id").getAsString());
        // The message is trimmed before it is sent.
        assertEquals("Happy birthday!", booked.get("message").getAsString());
        assertEquals("820", SingletonUserInfo.getInstance().getWalletBalance()); // 1000 less 180
    }

    @Test
    public void continueChecksDurationThenTimeAndTooFewCoinsShowTheRechargeDialogAndBookNothing() {
        // 150 coins is below the 180 that a 10-minute call costs, so the third check fails.
        server.db().getAsJsonObject("fan").addProperty("coins", 150);
        VideoCallRequestActivity activity = openRequest();
        View continueButton = activity.findViewById(R.id.bt_continue);
        continueButton.performClick();
        assertEquals("Select video call duration", ShadowToast.getTextOfLatestToast());
        RecyclerView slots = tapForSlots(activity, R.id.rv_duration, 1);
        continueButton.performClick();
        assertEquals("Select video call time", ShadowToast.getTextOfLatestToast());

        slots.getChildAt(0).performClick();
        continueButton.performClick();
        AlertDialog recharge = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Recharge", shadowOf(recharge).getTitle().toString());
        assertTrue(shadowOf(recharge).getMessage().toString().startsWith("Not Enough Coins"));
        // A count of 6 means nothing was added to the stub's calls, as in the refusal test.
        waitFor(() -> true);
        assertEquals(6, calls().size());
    }

    @Test
    public void aBookingTheBackendRefusesShowsItsMessage() {
        VideoCallRequestActivity activity = openRequest();
        // This books duration 0 (5 minutes) at the first slot.
        tapForSlots(activity, R.id.rv_duration, 0).getChildAt(0).performClick();
        // The screen already holds the earlier balance, so its own coin check passes and only the
        // backend's answer stops the booking.
        server.db().getAsJsonObject("fan").addProperty("coins", 10); // spent on another device
        activity.findViewById(R.id.bt_continue).performClick();
        waitFor(() -> "You do not have enough coins, please recharge".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(6, calls().size());
    }

    @Test
    public void slotsAreAskedAgainWhenTheDateOrDurationChangesAndThePickedSlotIsDropped() {
        server.db().getAsJsonObject("call_hours").addProperty("close", "11:00"); // nothing left today
        VideoCallRequestActivity activity = openRequest();
        // This is a plain click because no slots come back, and tapForSlots would wait forever for
        // children.
        list(activity, R.id.rv_duration).getChildAt(0).performClick();
        waitFor(() -> text(activity, R.id.tv_select_duration).startsWith("No slots are available on " + LocalDate.now()));
        // The empty list is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list(activity, R.id.rv_slots).getVisibility());
        View continueButton = activity.findViewById(R.id.bt_continue);

        // Date index 1 (tomorrow) still has slots.
        RecyclerView slots = tapForSlots(activity, R.id.rvAvailableDates, 1);
        assertEquals("09:00 AM", slot(slots, 0));
        slots.getChildAt(0).performClick();
        assertTrue(continueButton.isClickable());
        slots = tapForSlots(activity, R.id.rv_duration, 1);
        // Changing the duration drops the picked slot, so Continue stops being clickable until a
        // new pick.
        assertFalse(continueButton.isClickable());
        assertEquals(4, slots.getChildCount()); // 10 minutes from 09:00 to 10:30
        slots.getChildAt(0).performClick();
        assertTrue(continueButton.isClickable());
        // Changing the date drops the pick in the same way.
        tapForSlots(activity, R.id.rvAvailableDates, 2);
        assertFalse(continueButton.isClickable());
    }

    @Test
    public void theLanguageAndMessageHintsShowInASnackbar() {
        VideoCallRequestActivity activity = openRequest();
        activity.findViewById(R.id.tv_label_language).performClick();
        // The snackbar is shown asynchronously, so its text view exists only after the wait.
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.str_lang_hint), text(activity, com.google.android.material.R.id.snackbar_text));
        activity.findViewById(R.id.tv_write_message).performClick();
        // The second hint is awaited until the snackbar text reads the message hint.
        waitFor(() -> text(activity, com.google.android.material.R.id.snackbar_text).equals(activity.getString(R.string.str_vc_msg_hint)));
    }

    @Test
    public void withoutLanguagesTheLanguageRowHides() {
        // An empty language list hides both the label and the value, not just the value.
        server.db().getAsJsonObject("artist_config").add("artist_languages", new JsonArray());
        VideoCallRequestActivity activity = openRequest();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_label_language).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_language).getVisibility());
    }
}
