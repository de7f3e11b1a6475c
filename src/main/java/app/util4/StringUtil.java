/*
 * String clean-ups: collapsing repeated slashes in paths, removing a leading byte order mark, and
 * re-serializing JSON text in compact form.
 */
package app.util4;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串工具类
 */
public final class StringUtil {

    /**
     * 规范化路径
     */
    public static String normalizePath(String path) {
        // Null or empty paths come back as given. A run of four slashes, as in "a////b", becomes
        // "a//b" after the first replacement and "a/b" after the second.
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        // 移除双斜杠
        return path.replaceAll("///", "/").replaceAll("//", "/");
    }

    /**
     * 去除BOM标记(如UTF8字符串中)
     */
    public static String stripBom(String string) {
        // Unlike normalizePath, empty input gives null here. Only one leading U+FEFF is removed.
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        // 去除前面的BOM
        if(string.charAt(0) == 0xFEFF) {
            string = string.substring(1);
        }

        return string;
    }

    /**
     * 移除字符串json格式中的空格等空白字符
     */
    public static String normalizeJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            // Only the first character decides the parse: text that starts with "{" is read as an
            // object and anything else as an array. A parse failure gives null.
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                return jsonObject.toString();
            } else {
                JSONArray jsonArray = new JSONArray(json);
                return jsonArray.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
