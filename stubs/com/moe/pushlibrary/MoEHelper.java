// Stand-in for the MoEngage SDK (an analytics service that cannot be had here): it records what the app sends, so a
// test can read it: user attributes by name (setUniqueId and the like under "unique_id", "first_name", "last_name",
// "full_name", "email", "gender", "mobile"; setUserLocation under "location" as double[]{lat, lng}) and events in
// order. One helper per application: a new application (each Robolectric test) starts empty.
package com.moe.pushlibrary;

import android.content.Context;

import com.moengage.core.Properties;
import com.moengage.core.model.AppStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {

    /** A tracked event: its name and its attributes as sent. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> attributes;

        Event(String name, Map<String, Object> attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }

    private static MoEHelper instance;

    private final Context app;
    private final Map<String, Object> userAttributes = new LinkedHashMap<>();
    private final List<Event> events = new ArrayList<>();

    private MoEHelper(Context app) {
        this.app = app;
    }

    public static synchronized MoEHelper getInstance(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (instance == null || (app != null && app != instance.app)) instance = new MoEHelper(app);
        return instance;
    }

    public void setUniqueId(String id) {
        setUserAttribute("unique_id", id);
    }

    public void setFirstName(String name) {
        setUserAttribute("first_name", name);
    }

    public void setLastName(String name) {
        setUserAttribute("last_name", name);
    }

    public void setFullName(String name) {
        setUserAttribute("full_name", name);
    }

    public void setEmail(String email) {
        setUserAttribute("email", email);
    }

    public void setGender(String gender) {
        setUserAttribute("gender", gender);
    }

    public void setNumber(String number) {
        setUserAttribute("mobile", number);
    }

    public void setUserLocation(double lat, double lng) {
        userAttributes.put("location", new double[]{lat, lng});
    }

    public void setUserAttribute(String name, String value) {
        userAttributes.put(name, value);
    }

    public void setUserAttribute(String name, long value) {
        userAttributes.put(name, value);
    }

    public void setUserAttribute(String name, boolean value) {
        userAttributes.put(name, value);
    }

    public void setUserAttribute(Map<String, ?> attributes) {
        userAttributes.putAll(attributes);
    }

    public void trackEvent(String name, Properties properties) {
        events.add(new Event(name, Collections.unmodifiableMap(new LinkedHashMap<>(properties.getAttributes()))));
    }

    public void setAppStatus(AppStatus status) {
    }

    public void logoutUser() {
    }

    public Map<String, Object> getUserAttributes() {
        return new LinkedHashMap<>(userAttributes);
    }

    public List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}
