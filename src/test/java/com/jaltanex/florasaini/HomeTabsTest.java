/*
 * Robolectric tests of HomeScreen's tab pages, low-balance banner, shop icon and upcoming
 * video-call strip, each seeded by editing server.db() before startSignedIn. The
 * ActivityController is kept in a field so that tests can recreate, pause or resume the same
 * screen. moveTo rewrites a call's date fields relative to now. card scrolls the strip and runs a
 * layout pass at once, so the card at a given position can be read in the same step.
 * Time-sensitive tests drive the main looper's clock or change the default time zone and locale.
 */
package com.jaltanex.florasaini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltanex.florasaini.activity.ActivityPurchaseCoins;
import com.jaltanex.florasaini.activity.HomeScreen;
import com.jaltanex.florasaini.activity.WebLinkActivity;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;
import com.jaltanex.florasaini.fragment.FragmentCelebyte;
import com.jaltanex.florasaini.fragment.FragmentCustomViewPager;
import com.jaltanex.florasaini.fragment.FragmentPrivateCall;
import com.jaltanex.florasaini.fragment.FragmentShutterUp;
import com.jaltanex.florasaini.fragment.FragmentWardrobeNew;
import com.jaltanex.florasaini.homepage.FragmentHome;
import com.jaltanex.florasaini.videocall.VideoCallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The home tabs: a page per bucket, the low-balance banner, the shop icon and the upcoming video-call strip. */
public class HomeTabsTest extends BackendTest {

    /**
     * The toast text expected when join is tapped on a card that is not yet open for joining.
     */
    private static final String TOO_EARLY = "You can join video call 5 min before the schedule time";

    /**
     * Set by each startSignedIn, so it points at the latest screen; recreate and pause/resume go
     * through it.
     */
    private ActivityController<HomeScreen> controller;

    private HomeScreen startSignedIn() {
        signIn();
        controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = controller.get();
        // The wait also needs the tab layout to exist, so tests can read the tabs as soon as this
        // returns.
        waitFor(() -> SingletonUserInfo.getInstance().isUserLoggedIn() && home.findViewById(R.id.tab_layout) != null);
        return home;
    }

    private static RecyclerView strip(HomeScreen home) {
        RecyclerView strip = home.findViewById(R.id.rv_video_call);
        // Returns once the call list has an adapter and at least one laid-out card.
        waitFor(() -> strip.getAdapter() != null && strip.getChildCount() > 0);
        return strip;
    }

    /** The strip scrolled to the card at position, laid out as the next frame would. */
    private static View card(RecyclerView strip, int position) {
        // scrollToPosition only asks for a scroll. Measuring at the strip's current size and
        // laying it out performs the scroll now, so child 0 is the card at position, which the
        // assert checks.
        strip.scrollToPosition(position);
        strip.measure(View.MeasureSpec.makeMeasureSpec(strip.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(strip.getHeight(), View.MeasureSpec.EXACTLY));
        strip.layout(strip.getLeft(), strip.getTop(), strip.getRight(), strip.getBottom());
        View card = strip.getChildAt(0);
        assertEquals(position, strip.getChildAdapterPosition(card));
        return card;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private JsonObject call(int index) {
        return server.db().getAsJsonArray("video_calls").get(index).getAsJsonObject();
    }

    /** Moves a call in the backend's forms: "yyyy-MM-dd", "hh:mm a", and start and end like "16th Dec 2026, 06:40 PM" ("th" always). */
    static void moveTo(JsonObject call, LocalDateTime start) {
        // The date is written as LocalDate.toString gives it, year-month-day. Locale.US below
        // keeps the AM/PM markers in English even while a test switches the default locale to
        // Spanish.
        call.addProperty("date", start.toLocalDate().toString());
        call.addProperty("time", start.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)));
        // 'th' is a quoted literal, so every day gets it; day 1 gives "1th".
        DateTimeFormatter spoken = DateTimeFormatter.ofPattern("d'th' MMM yyyy, hh:mm a", Locale.US);
        call.addProperty("scheduled_at", start.format(spoken));
        // The end always lies ten minutes after the start, so 06:40 PM gives 06:50 PM.
        call.addProperty("scheduled_end_at", start.plusMinutes(10).format(spoken));
    }

    private static void tapJoin(View card) {
        tap(card.findViewById(R.id.bt_join));
    }

    @Test
    public void aTabPerBucketInOrderLeavingOutTheOtherCodesAndThoseWithoutAPage() {
        // The new list holds the first seeded bucket, then five buckets with the codes top-fans,
        // polls, null, music and favourite, then the rest of the seeded ones; the expected names
        // show that none of the five gets a tab.
        JsonArray seeded = server.db().getAsJsonArray("buckets"), buckets = new JsonArray();
        buckets.add(seeded.get(0));
        for (String code : new String[]{"top-fans", "polls", null, "music", "favourite"}) { // before Photos
            JsonObject bucket = new JsonObject();
            // With a null code the id becomes "b-null", and Gson stores the code as JsonNull.
            bucket.addProperty("_id", "b-" + code);
            bucket.addProperty("code", code);
            bucket.addProperty("name", code);
            buckets.add(bucket);
        }
        for (int i = 1; i < seeded.size(); i++) buckets.add(seeded.get(i));
        // JsonObject.add replaces the seeded buckets member with the new list.
        server.db().add("buckets", buckets);
        HomeScreen home = startSignedIn();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(text(tabs.getTabAt(i).getCustomView(), R.id.tv_tab_name));
        assertEquals(Arrays.asList("Home", "Photos", "Wardrobe", "Video Call", "Shoutout"), names);
        List<Class<?>> pages = new ArrayList<>();
        // The page classes must follow the tab order, with one fragment per tab.
        FragmentCustomViewPager pager = (FragmentCustomViewPager) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        pager.getFragmentList().forEach(page -> pages.add(page.getClass()));
        assertEquals(Arrays.asList(FragmentHome.class, FragmentShutterUp.class, FragmentWardrobeNew.class,
                FragmentPrivateCall.class, FragmentCelebyte.class), pages);

        RecyclerView strip = strip(home);
        // Tab index 2 is Wardrobe; the strip hides there and shows again on Home. Waiting for the
        // page to resume lets the pager finish its switch before its current item is checked.
        tabs.getTabAt(2).select();
        waitFor(() -> pager.getFragmentList().get(2).isResumed());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.frag_pager)).getCurrentItem());
        assertEquals(View.GONE, strip.getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, strip.getVisibility());

        controller.recreate(); // a rotation: the retained tabs build their view again, before the session reloads
        pages.clear();
        ((FragmentCustomViewPager) controller.get().getSupportFragmentManager().findFragmentById(R.id.home_container))
                .getFragmentList().forEach(page -> pages.add(page.getClass()));
        // A set of the same size as the list means that no page class was added twice when the
        // recreated screen rebuilt its tabs.
        assertEquals(pages.size(), new HashSet<>(pages).size());
    }

    @Test
    public void theBannerShowsBelowTheThresholdOnlyAndCloseHidesIt() {
        // The threshold comes from remote config as a long. Coins equal to it keep the banner
        // hidden and one coin less shows it, so only a balance strictly below the threshold
        // counts.
        long threshold = Long.parseLong(RazrApplication.mFirebaseRemoteConfig.getString("low_balance_alert_key"));
        server.db().getAsJsonObject("fan").addProperty("coins", threshold);
        assertEquals(View.GONE, startSignedIn().findViewById(R.id.layoutBalanceAlert).getVisibility());

        server.db().getAsJsonObject("fan").addProperty("coins", threshold - 1);
        // A second signIn and a fresh screen, so that the lower balance is loaded.
        HomeScreen home = startSignedIn();
        View banner = home.findViewById(R.id.layoutBalanceAlert);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RazrApplication.mFirebaseRemoteConfig.getString("low_balance_alert_msg"), text(banner, R.id.tvMsgTitle));
        home.findViewById(R.id.ibClose).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void rechargeOpensTheCoinPurchaseScreen() {
        // Zero coins brings the banner up; the recharge tap starts the coin purchase screen and
        // hides the banner.
        server.db().getAsJsonObject("fan").addProperty("coins", 0);
        HomeScreen home = startSignedIn();
        home.findViewById(R.id.tvRecharge).performClick();
        // Robolectric records started activities on the shadow instead of launching them; this
        // reads the oldest recorded one.
        assertEquals(ActivityPurchaseCoins.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, home.findViewById(R.id.layoutBalanceAlert).getVisibility());
    }

    @Test
    public void theShopIconOpensTheWebLink() {
        HomeScreen home = startSignedIn();
        View shop = home.findViewById(R.id.ivEcommerce);
        assertEquals(View.VISIBLE, shop.getVisibility());
        shop.performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebLinkActivity.class.getName(), web.getComponent().getClassName());
        // Both extras come straight from the remote config keys web_url and web_label.
        assertEquals(RazrApplication.mFirebaseRemoteConfig.getString("web_url"), web.getStringExtra("webURL"));
        assertEquals(RazrApplication.mFirebaseRemoteConfig.getString("web_label"), web.getStringExtra("webTITLE"));
    }

    @Test
    public void theStripFetchesEveryPageAndShowsEachCallOnceAlsoAfterAResume() {
        JsonArray calls = server.db().getAsJsonArray("video_calls");
        // Seven cards are expected: call 0, still today, plus six copies placed one per following
        // day at 11:00. The count shows that no other seeded call appears in the strip.
        int upcoming = 7;
        for (int day = 1; day < upcoming; day++) {
            // deepCopy leaves call 0 unchanged, and each copy gets its own _id.
            JsonObject later = call(0).deepCopy();
            later.addProperty("_id", "vc-later-" + day);
            moveTo(later, LocalDate.now().plusDays(day).atTime(11, 0));
            calls.add(later);
        }
        HomeScreen home = startSignedIn();
        RecyclerView strip = strip(home);
        assertEquals(upcoming, strip.getAdapter().getItemCount());
        View first = strip.getChildAt(0);
        assertEquals("Today", text(first, R.id.tv_time));
        // The info line reuses the stored time string unchanged and labels it IST.
        assertEquals("Video call @ " + call(0).get("time").getAsString() + " (IST) with The Artist", text(first, R.id.tv_info));
        // The last card, at position 6, shows its date as dd MMM yyyy in English instead of Today.
        assertEquals(LocalDate.now().plusDays(upcoming - 1).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)),
                text(card(strip, upcoming - 1), R.id.tv_time));

        // A resume gives the strip a new adapter. Waiting for an instance other than the one
        // before proves that the reload happened, and the unchanged count of seven proves that it
        // did not add the calls a second time.
        RecyclerView.Adapter<?> before = strip.getAdapter();
        controller.pause().resume();
        waitFor(() -> strip.getAdapter() != before);
        assertEquals(upcoming, strip.getAdapter().getItemCount());
    }

    @Test
    public void joinWithinMinutesAsksThePermissionsThenOpensTheCallWithItsKeys() {
        HomeScreen home = startSignedIn();
        View card = strip(home).getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.bt_join).getVisibility());

        tapJoin(card);
        // Without granted permissions, the first tap only asks for four of them. Robolectric
        // queues that request as a started activity, which is cleared before the second tap.
        assertEquals(4, shadowOf(home).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(home).clearNextStartedActivities();

        MyVideoCallRequestsTest.grantCallPermissions(home);
        tapJoin(card);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), started.getComponent().getClassName());
        JsonObject joined = call(0);
        // The channel that the backend stored during the join reaches VideoCallActivity as
        // channelName, and the fan's uid as customerUid; exactly one customer join is recorded.
        assertEquals(joined.get("channel").getAsString(), started.getStringExtra("channelName"));
        assertEquals(server.db().getAsJsonObject("fan").get("uid").getAsString(), started.getStringExtra("customerUid"));
        assertEquals(1, joined.getAsJsonArray("joins").size());
        assertEquals("customer", joined.getAsJsonArray("joins").get(0).getAsJsonObject().get("by").getAsString());
    }

    @Test
    public void abroadInAnotherLanguageJoinShowsFiveMinutesAheadOfTheIndianStartAndJoins() {
        // Call 5 starts in eight minutes and is accepted, so it becomes the strip's second card,
        // with join hidden until the clock reaches five minutes before its start.
        moveTo(call(5), LocalDateTime.now().plusMinutes(8));
        call(5).addProperty("status", "accepted");
        // Integer division keeps whole hours. The new default zone lies six hours away: 5 gives
        // UTC-1 and -3 gives UTC+3.
        int india = TimeZone.getDefault().getRawOffset() / 3_600_000; // the backend's zone here
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(india > 0 ? india - 6 : india + 6)));
        // A Spanish default locale is added on top of the zone shift; the finally block restores
        // Locale.US for the tests that follow.
        Locale.setDefault(new Locale("es"));
        try {
            HomeScreen home = startSignedIn();
            RecyclerView strip = strip(home);
            View later = card(strip, 1);
            assertEquals(View.GONE, later.findViewById(R.id.bt_join).getVisibility());
            // Three minutes on the main looper's clock bring the start to five minutes ahead,
            // where join appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            assertEquals(View.VISIBLE, later.findViewById(R.id.bt_join).getVisibility());

            // Card 0, holding call 0, was joinable from the start and still opens the call under
            // the foreign zone and locale.
            View first = card(strip, 0);
            assertEquals(View.VISIBLE, first.findViewById(R.id.bt_join).getVisibility());
            MyVideoCallRequestsTest.grantCallPermissions(home);
            tapJoin(first);
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            assertEquals(VideoCallActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void joinIsRefusedForACallLaterTodayPmAndForOneOnALaterDay() {
        // Call 0 moves to 18:00 today and accepted call 5 to 09:00 tomorrow; the strip shows just
        // these two, both with join hidden.
        moveTo(call(0), LocalDate.now().atTime(18, 0));
        moveTo(call(5), LocalDate.now().plusDays(1).atTime(9, 0));
        call(5).addProperty("status", "accepted");
        HomeScreen home = startSignedIn();
        RecyclerView strip = strip(home);
        assertEquals(2, strip.getAdapter().getItemCount());
        for (int position = 0; position < 2; position++) {
            View card = card(strip, position);
            assertEquals(View.GONE, card.findViewById(R.id.bt_join).getVisibility());
            // Reset so that the toast read below is the one from this tap.
            ShadowToast.reset();
            tapJoin(card);
            assertEquals(TOO_EARLY, ShadowToast.getTextOfLatestToast());
        }
        // Neither tap asked for permissions or reached the backend, since call 0 got no channel.
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertFalse(call(0).has("channel"));
    }
}
