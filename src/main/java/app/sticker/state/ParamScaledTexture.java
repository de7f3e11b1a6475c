/*
 * Texture with an overlay path and a scale starting at 1.
 */
package app.sticker.state;

import android.text.TextUtils;

public class ParamScaledTexture extends ParamTexture {

    public float scale = 1.0f;

    public String overlayPath;

    /**
     * Empty only when both the overlay path and the base texture path are empty.
     */
    @Override
    public boolean isPathEmpty() {
        return TextUtils.isEmpty(overlayPath) && super.isPathEmpty();
    }
}
