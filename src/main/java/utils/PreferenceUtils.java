/*
 * Wraps one SharedPreferences file, named after the package with a _preferences suffix, with typed
 * getters and setters. Every call fetches the file anew through AppContext, so that context must
 * be available before the first use.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.base2.AppContext;

/**
 * The app's settings: one SharedPreferences file (the default one of the package), read and
 * written by key.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    public static SharedPreferences getPreferences() {
        Context context = AppContext.getContext();
        // MODE_PRIVATE keeps the file to this app. The name is the one the platform uses for a
        // package's default preferences, so code reading the default preferences sees these same
        // values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background. A read
        // right after sees the new value, but a process death before the write can lose it.
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
