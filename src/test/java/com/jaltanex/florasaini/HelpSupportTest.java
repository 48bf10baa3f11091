/*
 * Robolectric tests of the help and support screen, run against the backend from BackendTest.
 * Helpers sign the seed fan in through the home screen and open the screen with the order and
 * capture-type extras. Other helpers drive its subject panel, fields and links. Outcomes are read
 * from alert dialogs, toasts, the tickets the backend stored and the next activity the app
 * started.
 */
package com.jaltanex.florasaini;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaltanex.florasaini.activity.HelpSupportActivity;
import com.jaltanex.florasaini.activity.HomeScreen;
import com.jaltanex.florasaini.activity.WebLinkActivity;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Help & support: the prefilled form, its subjects, its checks, the ticket sent, and the links. */
public class HelpSupportTest extends BackendTest {

    /** The seed fan signed in, with the session loaded as at the start. */
    private static void startSignedIn() {
        signIn();
        // Building the home screen loads the session from the stored token; that screen is then
        // left running.
        Robolectric.buildActivity(HomeScreen.class).setup();
        waitFor(() -> SingletonUserInfo.getInstance().isUserLoggedIn());
    }

    /** The Intent of a video-call request's help icon. */
    private static HelpSupportActivity open(String orderId, String captureType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpSupportActivity.class);
        // Extras are added only when given, so a test can open the screen with neither.
        if (orderId != null) intent.putExtra("ORDER_ID", orderId);
        if (captureType != null) intent.putExtra("CAPTURE_TYPE", captureType);
        HelpSupportActivity screen = Robolectric.buildActivity(HelpSupportActivity.class, intent).setup().get();
        // Idling once runs the work setup posted, such as prefilling, before the caller reads any
        // field.
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    private static String text(HelpSupportActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(HelpSupportActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Opens the subject panel and picks the row with this label. */
    private static void pick(HelpSupportActivity screen, String label) {
        screen.findViewById(R.id.tv_subject).performClick();
        ListView list = screen.findViewById(R.id.list_subject);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every row whose label matches; with no match, nothing is clicked.
            if (label.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        // Advances the main looper by one second so that delayed UI work from the pick runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTicketFromACallsHelpReachesTheBackendAndTheFormResets() {
        startSignedIn();
        HelpSupportActivity screen = open("vc-accepted", "Video Call");
        assertEquals("Asha Verma", text(screen, R.id.et_name));
        assertEquals("asha.verma@example.com", text(screen, R.id.et_email));
        // The prefilled name and email cannot take focus, so the fan cannot edit them.
        assertFalse(screen.findViewById(R.id.et_name).isFocusable() || screen.findViewById(R.id.et_email).isFocusable());
        // The order id fills the transaction field, and the capture type presets the subject.
        assertEquals("vc-accepted", text(screen, R.id.et_txnId));
        assertEquals("Video Call", text(screen, R.id.tv_subject));

        // Spaces around the text check that the description is trimmed before sending.
        type(screen, R.id.et_description, "  The call dropped after a minute  ");
        screen.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you, we have received your query. Your ticket number is HS1001.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        JsonObject ticket = server.db().getAsJsonArray("tickets").get(0).getAsJsonObject();
        // The ticket's capture type is sent in lowercase, unlike the subject label shown on
        // screen.
        assertEquals("video call", ticket.get("capture_type").getAsString());
        assertEquals("Asha Verma", ticket.get("name").getAsString());
        assertEquals("asha.verma@example.com", ticket.get("email").getAsString());
        assertEquals("The call dropped after a minute", ticket.get("description").getAsString());

        // Once the ticket is accepted, the subject, description and transaction id reset, and the
        // transaction field hides again.
        assertEquals("Select Subject", text(screen, R.id.tv_subject));
        assertEquals("", text(screen, R.id.et_description));
        assertEquals("", text(screen, R.id.et_txnId));
        assertEquals(View.GONE, screen.findViewById(R.id.et_txnId).getVisibility());
    }

    @Test
    public void submitChecksTheSignInTheFieldsAndTheTransactionId() {
        // Signed out, submit answers with the not-logged-in dialog even though every field is
        // empty.
        open(null, null).findViewById(R.id.tv_submit).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_not_logged_in),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());

        startSignedIn();
        HelpSupportActivity noSubject = open(null, null);
        type(noSubject, R.id.et_description, "Coins not credited");
        noSubject.findViewById(R.id.tv_submit).performClick();
        // A description alone is refused for lack of a subject.
        assertEquals("Subject field should not be empty!", ShadowToast.getTextOfLatestToast());

        HelpSupportActivity screen = open("order-7", null);
        // An order id with no capture type presets the Transaction subject.
        assertEquals("Transaction", text(screen, R.id.tv_subject));
        type(screen, R.id.et_name, " ");
        screen.findViewById(R.id.tv_submit).performClick();
        // A name of one space counts as empty, so the name is trimmed before it is checked.
        assertEquals("Description Name field should not be empty!", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_email, "asha.verma@");
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals("Description " + screen.getString(R.string.msg_invalid_email), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_name, "Asha");
        type(screen, R.id.et_email, "asha.verma@example.com");
        type(screen, R.id.et_description, "Coins not credited");
        pick(screen, "General");
        // Switching to another subject and back clears the transaction id the order had preset,
        // leaving the field shown but empty.
        pick(screen, "Transaction");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_txnId).getVisibility());
        assertEquals("", text(screen, R.id.et_txnId));
        screen.findViewById(R.id.tv_submit).performClick();
        assertEquals("Transaction Id field is empty", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Even after a second of looper time no ticket reached the backend, so every refused
        // submit stayed on the device.
        assertEquals(0, server.db().getAsJsonArray("tickets").size());
    }

    @Test
    public void subjectsComeFromTheBackendOrAreTheFixedThree() {
        HelpSupportActivity screen = open(null, null);
        ListView list = screen.findViewById(R.id.list_subject);
        waitFor(() -> list.getAdapter() != null);
        // There is one row per capture type in the backend's data, and index 3 is the video call
        // one.
        assertEquals(server.db().getAsJsonObject("capture_types").size(), list.getAdapter().getCount());
        assertEquals("Video Call", list.getAdapter().getItem(3));

        pick(screen, "Greetings");
        assertEquals("Greetings", text(screen, R.id.tv_subject));
        // Greetings shows the transaction field just as Transaction does, while Video Call hides
        // it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_txnId).getVisibility());
        pick(screen, "Video Call");
        assertEquals(View.GONE, screen.findViewById(R.id.et_txnId).getVisibility());

        screen.findViewById(R.id.tv_subject).performClick();
        // Back while the subject panel is open closes the panel, not the screen: the panel turns
        // INVISIBLE.
        screen.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.relative_list).getVisibility());

        // With the backend stopped, the subject request fails and the screen falls back to three
        // fixed subjects, with General first.
        server.stop();
        ListView fixed = open(null, null).findViewById(R.id.list_subject);
        waitFor(() -> fixed.getAdapter() != null);
        assertEquals(3, fixed.getAdapter().getCount());
        assertEquals("General", fixed.getAdapter().getItem(0));
    }

    private static Intent tapLink(HelpSupportActivity screen, int id) {
        TextView link = screen.findViewById(id);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theLinksOpenTheTermsTheFaqTheDialerAndMail() {
        startSignedIn();
        HelpSupportActivity screen = open(null, null);
        JsonObject config = server.db().getAsJsonObject("artist_config");
        Intent terms = tapLink(screen, R.id.tvPrivacyPolicy);
        assertEquals(WebLinkActivity.class.getName(), terms.getComponent().getClassName());
        // The terms and FAQ links open the in-app web screen at the URLs in the backend's artist
        // config.
        assertEquals(config.get("terms_url").getAsString(), terms.getStringExtra("webURL"));
        assertEquals(config.get("faq_url").getAsString(), tapLink(screen, R.id.tvFAQ).getStringExtra("webURL"));

        Intent call = tapLink(screen, R.id.tvCallSupport);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial URI is the shown number with its spaces removed.
        assertEquals("tel:" + text(screen, R.id.tvCallSupport).replace(" ", ""), call.getDataString());
        Intent mail = tapLink(screen, R.id.tvEmailSupport);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + text(screen, R.id.tvEmailSupport), mail.getDataString());
        // Nothing is left in the queue, so no tap started a second activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
