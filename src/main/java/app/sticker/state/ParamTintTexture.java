package app.sticker.state;

import android.text.TextUtils;

/**
 * Texture tinted by an opacity and by red, green and blue channels that start at 255 each, with
 * its own mask path.
 */
public class ParamTintTexture extends ParamTexture {

    public float opacity = 1.0f;

    /**
     * [0, 255]
     */
    public float red = 255;

    /**
     * [0, 255]
     */
    public float green = 255;

    /**
     * [0, 255]
     */
    public float blue = 255;

    public String maskPath;

    /**
     * Empty only when both the mask path and the base texture path are empty.
     */
    @Override
    public boolean isPathEmpty() {
        return TextUtils.isEmpty(maskPath) && super.isPathEmpty();
    }
}
