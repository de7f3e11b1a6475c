/*
 * Converts objects to JSON text with one shared Gson, and JSON text back to objects or to org.json
 * objects. Each reading path turns empty text or a parse failure into null instead of an
 * exception.
 */
package com.cydalin.common.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/** Gson and org.json conversions; a text that does not parse gives null. */
public final class JsonUtils {

    public static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * toJsonString and toJson2 both delegate to toJson, so all three give the same text.
     */
    public static String toJsonString(Object object) {
        return toJson(object);
    }

    public static String toJson2(Object object) {
        return toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        // Null or empty text returns null before Gson is called.
        if (TextUtils.isEmpty(json)) return null;
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static JSONObject parseJSONObject(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject toJsonObject(Object object) {
        // Goes through text, so the result is only non-null when Gson writes a JSON object. An
        // array, a primitive or a null input fails to parse as a JSONObject and gives null.
        return parseJSONObject(toJson(object));
    }
}
