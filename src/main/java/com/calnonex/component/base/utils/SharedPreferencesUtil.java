/*
 * Stores single values in one private preferences file reached through the application context.
 * The typed put or get is chosen by the runtime type of the value or the default: Integer,
 * Boolean, Float and Long keep their type.
 */
package com.calnonex.component.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The components' own preferences file; values are read back in the type of the default.
 */
public final class SharedPreferencesUtil {

    private static final String FILE_NAME = "component_share_data";

    private SharedPreferencesUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString() text, so a Double 1.5 becomes the string
            // "1.5" and reads back only as a String.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get made right after already sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        // The default's type picks the getter, and SharedPreferences throws ClassCastException
        // when the stored type differs: put(key, 5) followed by get(key, "0") fails.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
