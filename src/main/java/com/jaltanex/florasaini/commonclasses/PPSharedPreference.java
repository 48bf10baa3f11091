/*
 * Holds one app-private SharedPreferences file, "app_prefs", behind a static instance that init
 * creates; getInstance returns null until init has run.
 */
package com.jaltanex.florasaini.commonclasses;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings ("auth_token", "push_token"). RazrApplication calls init once at start.
 */
public class PPSharedPreference {
    private static PPSharedPreference instance;
    private final SharedPreferences sharedPreferences;

    private PPSharedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Uses the application context so the instance holds no activity; a second init replaces
        // the instance.
        instance = new PPSharedPreference(context.getApplicationContext());
    }

    public static PPSharedPreference getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
