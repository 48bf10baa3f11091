package com.jaltanex.florasaini;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.jaltanex.florasaini.commonclasses.PPSharedPreference;
import com.jaltanex.florasaini.retrofit.ApiClient;
import com.jaltanex.florasaini.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import backend.StubServer;

/** Base of the app's tests: a fresh stub backend on the configured address, and waiting for its answers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class BackendTest {

    public static final String SEED_TOKEN = "seed-fan-token";
    protected StubServer server;

    @Before
    public void startBackend() {
        // App and backend read the clock in the default zone, which also stands for India's (the zone of the
        // backend's dates): pick one where it is midday now, so that calls "within minutes" and today's slots
        // exist whatever the hour the tests run at.
        int utcHour = LocalTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)));
        Utils.istTimeZone = TimeZone.getDefault();
        server = StubServer.start(Uri.parse(ApiClient.getRootUrl()).getPort());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** What a past sign-in leaves behind: the token under "auth_token". */
    protected static void signIn() {
        PPSharedPreference.getInstance().getSharedPreferences().edit().putString("auth_token", SEED_TOKEN).commit();
    }

    /** A tap apart from any other (Utils.isDoubleClick drops a second tap within a second; app statics outlive a test). */
    public static void tap(View view) {
        Utils.isDoubleClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads), for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
