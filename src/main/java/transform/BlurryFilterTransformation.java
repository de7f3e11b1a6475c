/*
 * Lets Glide blur images in two steps. transform draws the source into a smaller pooled ARGB_8888
 * bitmap, then runs a horizontal and a vertical box-blur pass over its pixels and writes them
 * back. equals, hashCode and updateDiskCacheKey all depend on radius and sampling, so instances
 * with equal values share cache entries. outWidth and outHeight are not used, so the result keeps
 * the reduced size.
 */
package transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs a bitmap: it is scaled down by {@code sampling}, then box-blurred
 * with {@code radius} (horizontal and vertical passes).
 */
public class BlurryFilterTransformation extends BitmapTransformation {

    private static final String ID = "transform.BlurryFilterTransformation.1";

    private final int radius;
    private final int sampling;

    public BlurryFilterTransformation(int radius, int sampling) {
        this.radius = radius;
        // A sampling of 0 or below is raised to 1, which keeps the divisions in transform from
        // dividing by zero.
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division with a floor of 1: a 1000x750 source with sampling 4 gives 250x187, and
        // a source 3 pixels wide gives width 1.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling draws the whole source into the smaller bitmap, and the
        // bitmap-filter paint smooths the reduction.
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[pixels.length];
        // The horizontal pass reads pixels and writes tmp, and the vertical pass reads tmp and
        // writes pixels, so no pass reads values it has already changed.
        boxBlur(pixels, tmp, width, height, radius, true);
        boxBlur(tmp, pixels, width, height, radius, false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clamped at the edges, so border pixels average fewer samples: with
                // radius 2, index 0 averages indices 0 to 2 (n = 3), while a middle index averages
                // 5. A radius of 0 copies the pixels unchanged.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = horizontal ? in[line * width + k] : in[k * width + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                // Each channel is averaged on its own and truncated by integer division: for
                // example, red values 10, 11 and 11 give 32 / 3 = 10.
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurryFilterTransformation
                && ((BlurryFilterTransformation) o).radius == radius
                && ((BlurryFilterTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text joins ID with both values, so radius 10 and sampling 4 append
        // "radius=10sampling=4", and changing either value gives a different disk cache key.
        messageDigest.update((ID + "radius=" + radius + "sampling=" + sampling).getBytes(Charset.forName("UTF-8")));
    }
}
