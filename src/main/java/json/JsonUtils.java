package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every helper treats a null target as a no-op and swallows JSONException, so a failed put leaves
 * the object unchanged.
 */
public class JsonUtils {

    /**
     * Merge.
     *
     * @param into The target
     * @param data Source
     */
    public static void merge(JSONObject into, JSONObject data) {
        // Values from data overwrite any keys of the same name in into. An empty or null source
        // changes nothing.
        if (into == null || data == null || data.length() <= 0) {
            return;
        }

        JSONArray array = data.names();
        if (array == null) {
            return;
        }

        // An exception ends the loop early, but keys copied before the failing one stay in into.
        try {
            for (int i = 0; i < array.length(); i++) {
                String key = array.getString(i);
                into.put(key, data.get(key));
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Put array.
     *
     * @param json  The json to save data.
     * @param key   The key of array.
     * @param array The array data.
     */
    public static void putArray(JSONObject json, String key, JSONArray array) {
        if (json == null) return;

        try {
            // With org.json, a null value removes the key instead of storing null. The same holds
            // for putString, putDouble and putInteger.
            json.put(key, array);

        } catch (JSONException ignored) {
        }
    }

    /**
     * Put boolean data.
     *
     * @param json  The json to save data.
     * @param key   The key of boolean.
     * @param value The value of key's boolean.
     */
    public static void putBoolean(JSONObject json, String key, boolean value) {
        if (json == null) return;

        try {
            // A null key raises JSONException here, which is swallowed, so nothing is stored.
            json.put(key, value);

        } catch (JSONException ignored) {
        }
    }

    /**
     * Put long data.
     *
     * @param json  The json to save data.
     * @param key   The key of long.
     * @param value The value of key's long.
     */
    public static void putLong(JSONObject json, String key, long value) {
        if (json == null) return;

        try {
            json.put(key, value);

        } catch (JSONException ignored) {
        }
    }

    /**
     * Add the {@link String} data to {@link JSONArray}.
     *
     * @param array The source {@link JSONArray}.
     * @param value The {@link String} data whill add to {@link JSONArray}.
     */
    public static void addToArray(JSONArray array, String value) {
        if (array == null) return;

        array.put(value);
    }

    /**
     * Put the string data.
     *
     * @param json      The json to save data.
     * @param key       The key of string.
     * @param strValue  The string to put.
     */
    public static void putString(JSONObject json, String key, String strValue) {
        if (json == null) return;

        try {
            json.put(key, strValue);

        } catch (JSONException ignored) {
        }
    }

    /**
     * Put the double data.
     *
     * @param json      The json to save data.
     * @param key       The key of double.
     * @param dbValue   Double data whill to put into json.
     */
    public static void putDouble(JSONObject json, String key, Double dbValue) {
        if (json == null) return;

        try {
            // NaN or infinite values are rejected with JSONException, so the existing entry for
            // the key stays as it was.
            json.put(key, dbValue);

        } catch (JSONException ignored) {
        }
    }


    /**
     * Put the integer data.
     *
     * @param json      The json to save data.
     * @param key       The key of integer.
     * @param iValue   Integer data whill to put into json.
     */
    public static void putInteger(JSONObject json, String key, Integer iValue) {
        if (json == null) return;

        try {
            json.put(key, iValue);

        } catch (JSONException ignored) {
        }
    }

    /**
     * Remove the key from json.
     *
     * @param json    Json data.
     * @param key     The key will be remove.

     */
    public static void remove(JSONObject json, String key) {
        if (json == null) return;

        // Removing a key that is not present changes nothing.
        json.remove(key);
    }

}
