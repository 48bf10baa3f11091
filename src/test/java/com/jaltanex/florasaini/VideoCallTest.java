/*
 * Exercises VideoCallActivity and VcFeedbackActivity under Robolectric, using the backend stub and
 * the RtcEngine's test hooks (getLastCreated, remoteUserOffline, isDestroyed) to see what the call
 * did. callIntent signs in once, fetches the first upcoming call and its keys through
 * PostApiClient, and takes the Intent that VideoCallActivity.launch builds from the home screen.
 * The fields home, call and keys are shared across helpers and later assertions. startCall grants
 * every permission first, whereas the permission test answers each request by hand. The feedback
 * tests reuse callIntent for home and the call, then overwrite the call's id.
 */
package com.jaltanex.florasaini;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.jaltanex.florasaini.activity.HomeScreen;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;
import com.jaltanex.florasaini.models.ContentDetailsPojo;
import com.jaltanex.florasaini.models.agoramodel.AgoraData;
import com.jaltanex.florasaini.retrofit.PostApiClient;
import com.jaltanex.florasaini.videocall.VcFeedbackActivity;
import com.jaltanex.florasaini.videocall.VideoCallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.agora.rtc.RtcEngine;

/** The video call (join, timer, controls, ways out, permissions) and its feedback. */
public class VideoCallTest extends BackendTest {

    /**
     * The order matters: the permission test expects the requests in exactly this order.
     * copyOfRange(1, 4) grants all of these except RECORD_AUDIO.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Created lazily, so a test that starts several calls signs in and builds HomeScreen only
     * once. JUnit gives each test a new instance, so each test signs in afresh.
     */
    private HomeScreen home;
    /**
     * Holds the call most recently fetched; startFeedback overwrites its _id.
     */
    private ContentDetailsPojo call;
    private AgoraData keys;

    /** The Intent the requests list and the home strip build: the seed's accepted call and its keys. */
    private Intent callIntent() throws IOException {
        if (home == null) {
            signIn();
            home = Robolectric.buildActivity(HomeScreen.class).setup().get();
            // The wait lasts until HomeScreen has finished signing the user in, since the token
            // read next depends on it.
            waitFor(() -> SingletonUserInfo.getInstance().isUserLoggedIn());
        }
        String token = SingletonUserInfo.getInstance().getUserToken();
        HashMap<String, String> query = new HashMap<>();
        query.put("status", "upcoming");
        // execute() runs the Retrofit call synchronously on the test thread, and the first
        // upcoming call in the seed is the one the tests use.
        call = PostApiClient.get().getVideoCallEvents(token, query).execute().body().data.list.get(0);
        keys = PostApiClient.get().getRTMAuthToken(token, call._id, call.customer_id, call.artist_id, "android",
                "1.4.2").execute().body().data;
        // The Intent is launched from home and then taken back from home's shadow, so the test
        // gets exactly the Intent the app builds rather than starting the activity directly.
        VideoCallActivity.launch(home, keys.agora_app_id, keys.access_token, keys.channel, keys.customer_uid, call);
        return shadowOf(home).getNextStartedActivity();
    }

    private VideoCallActivity startCall() throws IOException {
        // Permissions are granted before setup so the screen joins at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, callIntent()).setup().get();
        // Idling the main looper runs the work posted during setup, such as the join.
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** The Intent of the screen opened after the call, the feedback on this call (or null: none). */
    private Intent feedbackOpened(VideoCallActivity screen) {
        // getNextStartedActivity removes the Intent it returns, so a second call sees only
        // activities started after the first.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(VcFeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(call._id, next.<ContentDetailsPojo>getParcelableExtra("privateCallObj")._id);
        return next;
    }

    /** The timer's "m:s s remaining", in seconds. */
    private static int secondsLeft(TextView timer) {
        // For example, "9:55 s\nremaining" splits to "9:55", then to ["9", "55"], giving 9 * 60 +
        // 55 = 595.
        String[] ms = timer.getText().toString().split(" s\nremaining")[0].split(":");
        return Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
    }

    @Test
    public void aCallRunsFromTheJoinToTheTimersEndAndOpensTheFeedback() throws IOException {
        VideoCallActivity screen = startCall();
        RtcEngine engine = RtcEngine.getLastCreated();
        assertEquals(keys.access_token, engine.getToken());
        assertEquals(keys.channel, engine.getChannel());
        assertEquals(Integer.parseInt(keys.customer_uid), engine.getUid());
        assertSame(((FrameLayout) screen.findViewById(R.id.localView)).getChildAt(0), engine.getLocalCanvas().view);
        assertSame(((FrameLayout) screen.findViewById(R.id.remoteView)).getChildAt(0), engine.getRemoteCanvas().view);

        TextView timer = screen.findViewById(R.id.txtTimer);
        // The delta of 5 seconds allows for time passing during setup; a full timer is 600 seconds
        // (10 minutes).
        assertEquals(600, secondsLeft(timer), 5);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(560));
        assertEquals(40, secondsLeft(timer), 5);
        // With about 40 seconds left the timer is still white.
        assertEquals(ContextCompat.getColor(screen, R.color.white), timer.getCurrentTextColor());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(25, secondsLeft(timer), 5);
        // By about 25 seconds left it has switched colour, so the switch falls between those two
        // points.
        assertEquals(ContextCompat.getColor(screen, R.color.colorPrimaryLightExtra), timer.getCurrentTextColor());

        // Thirty more seconds passes zero, and the timer's end finishes the screen, destroys the
        // engine and opens feedback.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(screen.isFinishing());
        assertTrue(engine.isDestroyed());
        VcFeedbackActivity feedback = Robolectric.buildActivity(VcFeedbackActivity.class, feedbackOpened(screen)).setup().get();
        assertTrue(feedback.findViewById(R.id.ratingBar).isShown());
    }

    @Test
    public void muteVideoAndCameraToggleTheirStateAndTint() throws IOException {
        VideoCallActivity screen = startCall();
        RtcEngine engine = RtcEngine.getLastCreated();
        ImageView mute = screen.findViewById(R.id.btnMute);
        ImageView video = screen.findViewById(R.id.btnVoice);
        FrameLayout local = screen.findViewById(R.id.localView);

        mute.performClick();
        video.performClick();
        screen.findViewById(R.id.btnSwitchCamera).performClick();
        // Each toggle sets the engine state, selects the button and tints it together.
        assertTrue(engine.isLocalAudioMuted() && mute.isSelected() && mute.getColorFilter() != null);
        assertTrue(engine.isLocalVideoMuted() && video.isSelected() && video.getColorFilter() != null);
        // Muting video hides the local preview view rather than removing it.
        assertEquals(View.GONE, local.getChildAt(0).getVisibility());
        assertFalse(engine.isFrontCamera());

        mute.performClick();
        video.performClick();
        // A second click clears all three: the state, the selection and the tint. The camera is
        // not switched back.
        assertFalse(engine.isLocalAudioMuted() || mute.isSelected() || mute.getColorFilter() != null);
        assertFalse(engine.isLocalVideoMuted() || video.isSelected() || video.getColorFilter() != null);
        assertEquals(View.VISIBLE, local.getChildAt(0).getVisibility());
    }

    @Test
    public void eachWayOutEndsTheCallOnce() throws IOException {
        VideoCallActivity screen = startCall();
        screen.findViewById(R.id.btnEndCall).performClick();
        // Ending the call opens feedback exactly once. A later offline event, and idling past the
        // 10-minute timer, open nothing more.
        assertNotNull(feedbackOpened(screen));
        RtcEngine.getLastCreated().remoteUserOffline();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertNull(feedbackOpened(screen));

        screen = startCall();
        screen.onBackPressed();
        // The negative button keeps the call going; only the positive button ends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(feedbackOpened(screen));
        screen.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(feedbackOpened(screen));

        screen = startCall();
        // The remote user leaving ends the call on its own and destroys the engine.
        RtcEngine.getLastCreated().remoteUserOffline();
        shadowOf(getMainLooper()).idle();
        assertNotNull(feedbackOpened(screen));
        assertTrue(RtcEngine.getLastCreated().isDestroyed());
    }

    /** The fan answers the pending request: grants or refuses the first permission it asks that is not granted. */
    private static String answer(VideoCallActivity screen, boolean grant) {
        // The first permission in request order that is still not granted is taken as the one
        // being asked. The results reflect the current grants, so a refused permission reports
        // denied. Robolectric does not deliver the result, so onRequestPermissionsResult is called
        // directly.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        String asked = null;
        for (String p : request.requestedPermissions) {
            if (asked == null && screen.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) asked = p;
        }
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = screen.checkSelfPermission(request.requestedPermissions[i]);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return asked;
    }

    @Test
    public void withoutPermissionsEachIsAskedInTurnAndTheFirstRefusalCloses() throws IOException {
        RtcEngine before = RtcEngine.getLastCreated();
        VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, callIntent()).setup().get();
        List<String> asked = new ArrayList<>();
        // Each grant answers one request, and the screen asks again for the next missing
        // permission. No engine is created during the first three.
        for (int i = 0; i < 3; i++) asked.add(answer(screen, true));
        assertSame(before, RtcEngine.getLastCreated());
        // The fourth grant completes the set, and only then is an engine created for the call's
        // channel.
        asked.add(answer(screen, true));
        assertEquals(Arrays.asList(PERMISSIONS), asked);
        assertEquals(keys.channel, RtcEngine.getLastCreated().getChannel());
        screen.findViewById(R.id.btnEndCall).performClick();
        assertNotNull(feedbackOpened(screen));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        before = RtcEngine.getLastCreated();
        screen = Robolectric.buildActivity(VideoCallActivity.class, callIntent()).setup().get();
        answer(screen, true);
        // RECORD_AUDIO is granted, then CAMERA is refused. That first refusal finishes the screen,
        // the toast names CAMERA, and no engine is created.
        answer(screen, false);
        assertTrue(screen.isFinishing());
        assertEquals("No permission for " + Manifest.permission.CAMERA, ShadowToast.getTextOfLatestToast());
        assertSame(before, RtcEngine.getLastCreated());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        // With only RECORD_AUDIO missing, one answered request is enough to join.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Arrays.copyOfRange(PERMISSIONS, 1, 4)); // on an earlier screen
        screen = Robolectric.buildActivity(VideoCallActivity.class, callIntent()).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, answer(screen, true));
        assertNotSame(before, RtcEngine.getLastCreated());
        assertEquals(keys.channel, RtcEngine.getLastCreated().getChannel());
    }

    private VcFeedbackActivity startFeedback(String callId) throws IOException {
        // callIntent runs only for home and call; the VideoCallActivity Intent it takes is
        // discarded.
        callIntent();
        call._id = callId;
        // Launch belongs to the activity's companion object, and the Intent it starts is taken
        // from home.
        VcFeedbackActivity.Companion.Launch(home, call);
        return Robolectric.buildActivity(VcFeedbackActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String dialogText() {
        // The dialog appears after the backend answers, so the wait lasts until it exists and is
        // showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void feedbackNeedsARatingAndReachesTheBackend() throws IOException {
        VcFeedbackActivity screen = startFeedback("vc-accepted");
        // Without a rating, only a toast is shown and no dialog opens.
        screen.findViewById(R.id.txt_send).performClick();
        assertEquals("Please rate between 1 to 5 stars", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) screen.findViewById(R.id.edt_comment)).setText("  Lovely call  ");
        screen.findViewById(R.id.txt_send).performClick();
        assertEquals("Thank you for your feedback", dialogText());
        JsonObject held = server.db().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("vc-accepted", held.get("entity_id").getAsString());
        assertEquals(4, held.get("ratings").getAsInt());
        // The comment is trimmed before it is sent, and artist_id comes from the call passed in.
        assertEquals("Lovely call", held.get("feedback").getAsString());
        assertEquals(call.artist_id, held.get("artist_id").getAsString());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming the thank-you dialog opens HomeScreen.
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedOrOfflineFeedbackShowsWhy() throws IOException {
        VcFeedbackActivity screen = startFeedback("vc-pending");
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(5);
        screen.findViewById(R.id.txt_send).performClick();
        // The stub refuses feedback for a call that is still pending, and its message is shown in
        // the dialog.
        assertEquals("Only a call that took place can be rated", dialogText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // A null active network makes the screen show the internet message instead of sending
        // anything.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.txt_send).performClick();
        assertEquals(screen.getString(R.string.msg_internet_connection), dialogText());
        assertEquals(0, server.db().getAsJsonArray("feedback").size());
    }
}
