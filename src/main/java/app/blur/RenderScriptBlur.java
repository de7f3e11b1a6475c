/*
 * Blurs a bitmap in place with RenderScript: the bitmap is wrapped in an input allocation, an
 * output of the same type is made, the intrinsic blur runs from one into the other, and the result
 * is copied back into the caller's bitmap.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blur with RenderScript's intrinsic Gaussian blur (radius capped at its limit of 25). Throws
 * RSRuntimeException where RenderScript is not available; callers then use FastBlur.
 */
public final class RenderScriptBlur {
    private RenderScriptBlur() {
    }

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = null;
        try {
            rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(input);
            // Clamped to 1..25, so 40 becomes 25 and 0 becomes 1.
            blur.setRadius(Math.max(1, Math.min(25, radius)));
            blur.forEach(output);
            output.copyTo(bitmap);
            return bitmap;
        } finally {
            // rs stays null when create itself threw; otherwise the context is destroyed whether
            // or not a later step failed.
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
