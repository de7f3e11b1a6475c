// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served): local values only.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's remote flags, read on this machine: a value set with the system property
 * "remoteconfig.KEY" wins, then the defaults that the code sets (setDefaults), then the
 * Remote Config static defaults (0, "", false).
 */
public class FirebaseRemoteConfig {

    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    public static final String PROPERTY_PREFIX = "remoteconfig.";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setDefaults(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> e : values.entrySet()) defaults.put(e.getKey(), String.valueOf(e.getValue()));
    }

    private synchronized String raw(String key) {
        String local = System.getProperty(PROPERTY_PREFIX + key);
        return local != null ? local : defaults.get(key);
    }

    public String getString(String key) {
        String v = raw(key);
        return v == null ? DEFAULT_VALUE_FOR_STRING : v;
    }

    public long getLong(String key) {
        String v = raw(key);
        if (v == null) return DEFAULT_VALUE_FOR_LONG;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }

    public boolean getBoolean(String key) {
        String v = raw(key);
        return v == null ? DEFAULT_VALUE_FOR_BOOLEAN : v.trim().equalsIgnoreCase("true") || v.trim().equals("1");
    }
}
