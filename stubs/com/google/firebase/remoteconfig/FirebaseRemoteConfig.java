// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which Maven Central does not serve: no server, so every key reads its static default.
package com.google.firebase.remoteconfig;

/**
 * With no fetched values (there is no Remote Config server here), every key answers the static
 * default of its type: 0 for numbers and "" for strings.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public long getLong(String key) {
        return 0L;
    }

    public String getString(String key) {
        return "";
    }
}
