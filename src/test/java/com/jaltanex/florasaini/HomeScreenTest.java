/*
 * Robolectric tests of HomeScreen run against the backend whose data sits in server.db(). Each
 * test either edits that data before starting the screen or stops the server after sign-in, then
 * checks the session singleton or the dialog that the live label opens. startSignedIn returns only
 * once the singleton reports a signed-in user. tapLiveAndReadDialog returns the class name and
 * message of the dialog that a tap opens.
 */
package com.jaltanex.florasaini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaltanex.florasaini.activity.HomeScreen;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;
import com.jaltanex.florasaini.utils.NoLivePreviewScreenDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** The start (the session from the stored sign-in) and the live-event check of the home screen. */
public class HomeScreenTest extends BackendTest {

    private HomeScreen startSignedIn() {
        signIn();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        waitFor(() -> SingletonUserInfo.getInstance().isUserLoggedIn());
        return home;
    }

    private static String tapLiveAndReadDialog(HomeScreen home) {
        // The dialog already showing is kept so that the wait ends only on a new one; in the
        // blocked-fan test the second tap would otherwise match the first dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home.findViewById(R.id.tvLive).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The class name leads so that tests can tell a NoLivePreviewScreenDialog from other
        // dialogs with startsWith; a NoLivePreviewScreenDialog with message M yields
        // "NoLivePreviewScreenDialog: M".
        return dialog.getClass().getSimpleName() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void startLoadsTheSessionOfTheStoredSignIn() {
        startSignedIn();
        SingletonUserInfo session = SingletonUserInfo.getInstance();
        JsonObject fan = server.db().getAsJsonObject("fan");
        // The session must carry the stored fan's profile id, the coin balance as a string, and
        // one entry per seeded bucket.
        assertEquals(fan.getAsJsonObject("profile").get("_id").getAsString(), session.getUserDetails()._id);
        assertEquals(fan.get("coins").getAsString(), session.getWalletBalance());
        assertEquals(server.db().getAsJsonArray("buckets").size(), session.getBucketDataList().size());
    }

    @Test
    public void withoutAStoredTokenTheFanIsNotSignedIn() {
        Robolectric.buildActivity(HomeScreen.class).setup();
        // There is no signIn here; a fixed half second of wall-clock time passes so that any
        // session loading started by setup has had its chance before the test asserts that the fan
        // stayed signed out.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(SingletonUserInfo.getInstance().isUserLoggedIn());
        assertNull(SingletonUserInfo.getInstance().getUserDetails());
    }

    @Test
    public void notLiveShowsTheUpcomingEvent() {
        String shown = tapLiveAndReadDialog(startSignedIn());
        assertTrue(shown, shown.startsWith(NoLivePreviewScreenDialog.class.getSimpleName()));
        assertTrue(shown, shown.contains("Live chat with fans"));
    }

    @Test
    public void aBlockedFanGetsTheBlockMessageOnceTheArtistIsLive() {
        JsonObject event = server.db().getAsJsonArray("events").get(0).getAsJsonObject();
        // A start five minutes ago, in the backend's "yyyy-MM-dd HH:mm:ss" form, makes the first
        // event live.
        event.addProperty("schedule_at", LocalDateTime.now().minusMinutes(5)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        event.getAsJsonArray("blocked").add(server.db().getAsJsonObject("fan").getAsJsonObject("profile").get("_id"));
        HomeScreen home = startSignedIn();
        assertTrue(tapLiveAndReadDialog(home).contains("The artist is live"));
        // The dialog is dismissed so that the next tap must open a fresh one: the first tap shows
        // the live notice, the second the block message.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(tapLiveAndReadDialog(home).contains("You have been blocked from this live event"));
    }

    @Test
    public void aFailedRequestShowsTheNoEventDialog() {
        HomeScreen home = startSignedIn();
        // The server is stopped only after sign-in, so the session loads and just the live-event
        // request fails.
        server.stop();
        String shown = tapLiveAndReadDialog(home);
        assertTrue(shown, shown.startsWith(NoLivePreviewScreenDialog.class.getSimpleName()));
        assertTrue(shown, shown.contains("No live event is planned"));
    }
}
