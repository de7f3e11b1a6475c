package util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StringUtils {

    /**
     * Condenses repeated slashes.
     *
     * @param input
     * @return The input with // and /// condensed to /.
     */
    public static String normalizeSlashes(final String input) {
        // Null and empty input are returned as they are.
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        // Triple slashes are condensed first; a run of four becomes two after the first replace,
        // then one. Runs longer than that can leave doubles, and a "//" after a URL scheme is also
        // collapsed.
        return input.replaceAll("///", "/")
                .replaceAll("//", "/");
    }

    /**
     * If the string starts with a UTF byte-order marker, strip it from the
     * string. If the string is empty, return null.
     *
     * @param input The string with a possible byte-order marker.
     * @return A string without a byte-order marker at the beginning.
     */
    public static String stripBom(final String input) {
        // Unlike normalizeSlashes, empty input yields null, not the empty string.
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        final char firstChar = input.charAt(0);
        // Only one leading U+FEFF is removed.
        if (firstChar == 0xFEFF) {
            return input.substring(1);
        }
        return input;
    }

    /**
     * JSONObject#toString gives you the JSON minifier.
     *
     * @param input A JSON string.
     * @return A JSON string, round-tripped through JSONObject or JSONArray,
     * or null if it cannot be parsed.
     */
    public static String formatJson(final String input) {
        String jsonOutput = null;
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        try {
            // Anything not starting with "{" is parsed as an array, so leading whitespace before
            // an object fails and yields null.
            jsonOutput = input.startsWith("{") ? new JSONObject(
                    input).toString() : new JSONArray(input).toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonOutput;
    }
}
