// Stand-in for Firebase Remote Config (needs Google services, not had here): the values come from
// firebase/remote_config.properties on the class path (stubs/firebase/), read once.
package com.google.firebase.remoteconfig;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Properties values = new Properties();

    private FirebaseRemoteConfig() {
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/firebase/remote_config.properties")) {
            if (in != null) values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read firebase/remote_config.properties", e);
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance(Context context) {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** The value, or "" when there is none. */
    public String getString(String key) {
        return values.getProperty(key, "").trim();
    }

    /** True only for a value of "true" (any case); false when there is none. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
