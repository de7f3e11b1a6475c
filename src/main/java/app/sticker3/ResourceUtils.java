/*
 * Static helpers for Android resources. They scale a decoded resource bitmap to a square, convert
 * dp to pixels, look up drawable ids by name, and fetch strings, colors, drawables and dimensions
 * through the context that AppContext supplies. Most string, color and dimension methods are
 * aliases that delegate to one base getter.
 */
package app.sticker3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.ui.base2.AppContext;

import kotlin.jvm.internal.Intrinsics;

public final class ResourceUtils {
    /**
     * Decodes the resource at full size, then scales each axis on its own so the result is size by
     * size whatever the aspect ratio. For example, a 200x100 source with size 50 uses scales 0.25
     * and 0.5. If the resource cannot be decoded as a bitmap, decodeResource returns null and
     * getWidth throws.
     */
    public static final Bitmap loadScaledBitmap(View view, int id, int size) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Bitmap src = BitmapFactory.decodeResource(view.getResources(), id);

        float sScaleX = (float) size / src.getWidth();
        float sScaleY = (float) size / src.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(sScaleX, sScaleY);
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(source, 0, …rce.height, matrix, true)");
        return bitmap;
    }

    /**
     * Uses the system display density, and the argument is treated as dp. Adding 0.5 before
     * truncation rounds positive results to the nearest pixel; for example, 10 at density 2.75
     * gives 27.5 + 0.5 = 28.
     */
    public static final int dpToPx(int pixel) {
        Resources sysRes = Resources.getSystem();
        float scale = sysRes.getDisplayMetrics().density;
        return Integer.valueOf((int) (Float.valueOf(pixel) * scale + 0.5f));
    }

    public static final int getDrawableId(Context context, String name) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A null name returns 0, the same value getIdentifier returns when no drawable matches.
        if(name == null) {
            return 0;
        }
        Resources res = context.getResources();
        String resName = name;
        String defPackage = context.getPackageName();
        return res.getIdentifier(resName, "drawable" /*type*/, defPackage);
    }

    /**
     * Every getter below goes through this context, so AppContext must already hold one.
     */
    public static Context getContext() {
        return AppContext.getContext();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * The args fill the format specifiers in the resource string.
     */
    public static String getString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public static String getResourcesString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getStringById(int resId) {
        return getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getStringWithArg(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static int getColorById(int resId) {
        return getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    public static float getDimension(int resId) {
        return getContext().getResources().getDimension(resId);
    }

    public static int getDimen(int resId) {
        return getDimensionPixelSize(resId);
    }

    public static int getDimenPixelSize(int resId) {
        return getDimensionPixelSize(resId);
    }

    /**
     * Unlike getDimension's raw float, the result is rounded to whole pixels.
     */
    public static int getDimensionPixelSize(int resId) {
        return getContext().getResources().getDimensionPixelSize(resId);
    }
}
