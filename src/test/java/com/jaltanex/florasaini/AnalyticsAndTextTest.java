/*
 * Robolectric tests that run screens against the backend from BackendTest and read back what the
 * app produced. The analytics checks inspect the user attributes the app handed to the analytics
 * helper, and its event list, whose last entry is the newest event. Tests that need the fan's data
 * sign in first, then wait on the main looper until the session has loaded. The text tests build
 * bare TextViews and fire the clickable spans that TextUtil attached.
 */
package com.jaltanex.florasaini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltanex.florasaini.activity.HomeScreen;
import com.jaltanex.florasaini.activity.WardrobeDetailsActivity;
import com.jaltanex.florasaini.activity.WebLinkActivity;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;
import com.jaltanex.florasaini.interfaces.MoEngagePushListener;
import com.jaltanex.florasaini.models.WardrobeList;
import com.jaltanex.florasaini.profilegamification.ProgressCalculator;
import com.jaltanex.florasaini.utils.LinkSpan;
import com.jaltanex.florasaini.utils.TextUtil;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.MoEngage;
import com.moengage.pushbase.MoEPushHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/** Analytics through the MoEngage stand-in, the profile-completion bar and the text links. */
public class AnalyticsAndTextTest extends BackendTest {

    private static MoEHelper moEngage() {
        return MoEHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static MoEHelper.Event lastEvent() {
        List<MoEHelper.Event> events = moEngage().getEvents();
        // With no logged event this throws, which fails the test instead of returning null.
        return events.get(events.size() - 1);
    }

    @Test
    public void theSignedInFansAttributesAndTabClicksReachMoEngage() {
        // Checks that the app starts analytics with the app id from its resources and registers
        // its own push listener.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.moe_app_id), MoEngage.getInitialised().getAppId());
        assertTrue(MoEPushHelper.getInstance().getMessageListener() instanceof MoEngagePushListener);

        signIn();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Waits until there is both a signed-in session and an inflated tab bar before the
        // attributes are read.
        waitFor(() -> SingletonUserInfo.getInstance().isUserLoggedIn() && home.findViewById(R.id.tab_layout) != null);
        JsonObject fan = server.db().getAsJsonObject("fan");
        Map<String, Object> sent = moEngage().getUserAttributes();
        // Checking the first key checks the order: the unique id is set before every other
        // attribute.
        assertEquals("unique_id", sent.keySet().iterator().next());
        assertEquals(fan.getAsJsonObject("profile").get("_id").getAsString(), sent.get("unique_id"));
        assertEquals("Asha Verma", sent.get("full_name"));
        // The expected value is a long, so the balance must be sent as a Long to be equal.
        assertEquals(fan.get("coins").getAsLong(), sent.get("wallet_balance"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), sent.get("android_version_number"));
        assertEquals(Build.MODEL, sent.get("device_model"));
        assertEquals("1.4.2", sent.get("app_version"));

        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals("Ui_Clicked", lastEvent().name);
        assertEquals("Photos", lastEvent().attributes.get("UiComponent"));
    }

    @Test
    public void aSignedOutFanSendsNoAttributes() {
        Robolectric.buildActivity(HomeScreen.class).setup();
        long end = System.currentTimeMillis() + 500;
        // There is no condition to wait on, so the looper runs for half a second of wall time to
        // let any startup work finish.
        waitFor(() -> System.currentTimeMillis() > end);
        // With no stored token, the app must set no user attribute.
        assertTrue(moEngage().getUserAttributes().isEmpty());
    }

    @Test
    public void wardrobeBuyWithTooFewCoinsAndBackSendTheirPurchaseEvents() {
        // Ten coins leave the fan short of the first seeded item's price, so buying logs the
        // not-enough-balance reason.
        server.db().getAsJsonObject("fan").addProperty("coins", 10);
        signIn();
        Robolectric.buildActivity(HomeScreen.class).setup();
        waitFor(() -> SingletonUserInfo.getInstance().isUserLoggedIn());
        // The first seeded wardrobe entry, parsed into the model and passed under the "data"
        // extra.
        WardrobeList item = new Gson().fromJson(server.db().getAsJsonArray("wardrobe").get(0), WardrobeList.class);
        WardrobeDetailsActivity details = Robolectric.buildActivity(WardrobeDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WardrobeDetailsActivity.class).putExtra("data", item)).setup().get();
        ((EditText) details.findViewById(R.id.et_name)).setText("Asha Verma");
        ((EditText) details.findViewById(R.id.et_phone)).setText("9876543210");
        ((EditText) details.findViewById(R.id.et_email)).setText("asha.verma@example.com");

        details.findViewById(R.id.btn_buy).performClick();
        assertEquals("EventPurchase", lastEvent().name);
        assertEquals(item._id, lastEvent().attributes.get("event_id"));
        assertEquals("Not Enough Balance", lastEvent().attributes.get("reason"));

        // Leaving by the back arrow logs a second event, marking the purchase cancelled at the
        // item's coin price.
        details.findViewById(R.id.iv_back_arrow).performClick();
        assertEquals("WardrobePurchase", lastEvent().name);
        assertEquals(item.coins, lastEvent().attributes.get("coins"));
        assertEquals("Cancelled", lastEvent().attributes.get("status"));
    }

    @Test
    public void progressShowsTheShareOfTheSevenFlags() {
        // The horizontal style gives the bar a determinate progress value to read.
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
        TextView label = new TextView(RuntimeEnvironment.getApplication());
        ProgressCalculator calculator = new ProgressCalculator(bar, label);
        calculator.setPhotoAdded(true);
        calculator.setFirstNameAdded(true);
        calculator.setEmailVerified(true);
        calculator.updateProgress();
        // Three of seven flags gives 300/7 = 42.86, shown as 42, so the share is rounded down, not
        // to the nearest.
        assertEquals(42, bar.getProgress());
        assertEquals("42%", label.getText().toString());
    }

    /** A tap on the text's character at offset, as LinkMovementMethod hands it on: to the links over it. */
    private static void tap(TextView view, int offset) {
        // Requiring LinkMovementMethod checks that the view would actually route taps to its
        // spans.
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        Spannable text = (Spannable) view.getText();
        // A zero-length range returns the spans touching that offset, so an offset outside every
        // link fires nothing.
        for (ClickableSpan link : text.getSpans(offset, offset, ClickableSpan.class)) link.onClick(view);
    }

    @Test
    public void linkifyUnderlinesTheFirstMatchIgnoringCaseAndATapOnItRunsTheCallback() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        List<String> taps = new ArrayList<>();
        // The word is looked up in uppercase while the text says "Terms", so a match here shows
        // that case is ignored.
        TextUtil.linkify("Terms apply: read the terms", "TERMS", view, () -> {
            taps.add("tapped");
            return Unit.INSTANCE;
        }, R.color.blue);
        Spannable text = (Spannable) view.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // Span 0 to 5 is the first "Terms", not the later lowercase "terms".
        assertEquals(0, text.getSpanStart(link));
        assertEquals(5, text.getSpanEnd(link));
        TextPaint paint = new TextPaint();
        link.updateDrawState(paint);
        assertTrue(paint.isUnderlineText());

        // Offset 22 is the "t" of the second "terms", which must stay unlinked.
        tap(view, 22);
        assertTrue(taps.isEmpty());
        tap(view, 2);
        assertEquals(1, taps.size());
    }

    @Test
    public void webAddressesGetALinkSpanThatOpensTheAppsWebView() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        String text = "Terms at https://example.com/terms and help at www.example.org/faq for fans";
        TextUtil.INSTANCE.setTextAndLinkifyInWebView(view, text, R.color.blue);
        Spannable shown = (Spannable) view.getText();
        // Both the https address and the scheme-less www address get a span.
        URLSpan[] links = shown.getSpans(0, shown.length(), URLSpan.class);
        assertEquals(2, links.length);
        for (URLSpan link : links) {
            assertTrue(link instanceof LinkSpan);
            String address = shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString();
            // The URL may carry a scheme that the shown text lacks, so only its ending is
            // compared.
            assertTrue(link.getURL(), link.getURL().endsWith(address));
        }

        // One character past the start lands inside the first address, away from its edge.
        tap(view, text.indexOf("example.com") + 1);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebLinkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.com/terms", opened.getStringExtra("webURL"));

        // Null text shows as empty rather than throwing.
        TextUtil.INSTANCE.setTextAndLinkifyInWebView(view, null, R.color.blue);
        assertEquals("", view.getText().toString());
    }
}
