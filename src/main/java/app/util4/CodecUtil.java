package app.util4;

import android.content.Context;
import android.os.Build;

import android.app.Application;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ui.base2.AppContext;

import app.log2.Logger;

/**
 * 编解码相关
 */
public class CodecUtil {
    private static final String TAG = "CodecUtil";
    // 特殊机型
    public static final Set<String> specialModels;
    // 其他机型
    public static final Set<String> otherModels;

    private static final String SM_N900 = "SM-N900";
    private static final String SM_N920K = "SM-N920K";

    static {
        otherModels = new HashSet<>();
        otherModels.add(SM_N900);

        specialModels = new HashSet<>();
        specialModels.add(SM_N920K);
    }

    /**
     * 是否是特殊机型
     */
    public static boolean isSpecialModel() {
        // Only exact matches of Build.MODEL count; otherModels is never consulted here.
        final String model = Build.MODEL;
        Logger.e(TAG, "device model: " + model);
        if (specialModels.contains(model)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否使用 mediaCodec 进行编码
     */
    public static boolean useMediaCodec(Context context) {
        // The Context argument is unused; the choice depends only on API level, so API 19 and
        // below always return false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Logger.e(TAG, "api <= 19, use ffmpeg encode, device model: " + Build.MODEL);
            return false;
        }
        Logger.e(TAG, "use mediaCodec encode, device model: " + Build.MODEL);
        return true;
    }

    // Helpers of the data-report component (app.datareport).

    /** Version of the data-report component, sent as "modver". */
    public static final String MODULE_VERSION = "1.0.0";

    /** The text without line breaks, tabs and other control characters, trimmed. */
    public static String sanitize(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isISOControl(c)) sb.append(c);
        }
        return sb.toString().trim();
    }

    public static JSONObject mapToJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> e : map.entrySet()) {
            try {
                json.put(e.getKey(), e.getValue());
            } catch (JSONException ignored) {
                // a null key is left out
            }
        }
        return json;
    }

    /** The string values of a JSON object; throws on text that is not one. */
    public static HashMap<String, String> jsonToMap(String doc) throws JSONException {
        JSONObject json = new JSONObject(doc);
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /** The value of one field of a JSON object as text, or "" when it is missing or not JSON. */
    public static String jsonField(String doc, String key) {
        try {
            return new JSONObject(doc).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /** The device clock in milliseconds. */
    public static long osTime() {
        return System.currentTimeMillis();
    }

    public static String deviceId() {
        String id = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String processName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return "";
    }

    public static int processId() {
        return android.os.Process.myPid();
    }

    public static String moduleVersion() {
        return MODULE_VERSION;
    }

    /** Splits text at sep into out; empty parts are kept only with keepEmpty. */
    public static void split(String text, List<String> out, String sep, boolean keepEmpty) {
        if (text == null) return;
        int start = 0;
        while (true) {
            int end = text.indexOf(sep, start);
            String part = end < 0 ? text.substring(start) : text.substring(start, end);
            if (keepEmpty || !part.isEmpty()) out.add(part);
            if (end < 0) break;
            start = end + sep.length();
        }
    }
}
