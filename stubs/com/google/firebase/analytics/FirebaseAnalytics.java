// Stand-in for Firebase Analytics (needs Google services, not had here): it records the screens and events it is
// sent, so a test can read them. One per application: a new application (each Robolectric test) starts empty.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    /** A logged event: its name and parameters as sent. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final Context app;
    private final List<String> screens = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();

    private FirebaseAnalytics(Context app) {
        this.app = app;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (instance == null || (app != null && app != instance.app)) instance = new FirebaseAnalytics(app);
        return instance;
    }

    /** Records the screen name (the class override may be null). */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        screens.add(screenName);
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    /** The screen names set, in order; the last is the current screen. */
    public List<String> getScreens() {
        return new ArrayList<>(screens);
    }

    public List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
