/*
 * Lookup settings: a strength starting at 0.5, an optional extras map that starts null, and a
 * resource path.
 */
package app.sticker.state;

import android.text.TextUtils;

import java.util.HashMap;

public class ParamLookup extends ParamBase {
    public float strength = 0.5f;

    public HashMap<String, Object> extras = null;

    public String path;

    /**
     * True for both null and empty paths.
     */
    public boolean isPathEmpty() {
        return TextUtils.isEmpty(path);
    }
}
