/*
 * Glide transformation that center-crops an image to the requested size and then blurs it.
 * blurBitmap first downsamples the cropped bitmap by sampleSize into a pooled ARGB_8888 bitmap,
 * then blurs the small copy with RenderScript. It falls back to FastBlur when RenderScript throws.
 * The cache key, equals and hashCode all depend on radius and sampleSize, so two instances with
 * the same settings are interchangeable for Glide's caches.
 */
package app.market.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

import app.blur.FastBlur;
import app.blur.RenderScriptBlur;

/**
 * 模糊glide处理
 */
public class BlurTransformation extends BitmapTransformation {

    public final Context context;
    public final int radius;
    public final int sampleSize;

    /**
     * sampleSize divides both dimensions and must not be 0, otherwise the division in blurBitmap
     * throws.
     */
    public BlurTransformation(Context context, int radius, int sampleSize) {
        this.context = context;
        this.radius = radius;
        this.sampleSize = sampleSize;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        final Bitmap centerCrop = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return blurBitmap(pool, centerCrop);
    }

    /**
     * Returns null for a null input. The result is smaller than the crop by a factor of sampleSize
     * in each dimension. For example, a 400x300 crop with sampleSize 4 yields a 100x75 blurred
     * bitmap.
     */
    public final Bitmap blurBitmap(BitmapPool pool, Bitmap centerCrop) {
        if (centerCrop == null) {
            return null;
        }
        Bitmap.Config inConfig;
        int outWidth;
        int outHeight;
        inConfig = Bitmap.Config.ARGB_8888;
        final int subSrc_w = centerCrop.getWidth();
        final int subSrc_h = centerCrop.getHeight();
        outWidth = subSrc_w / sampleSize;
        outHeight = subSrc_h / sampleSize;
        Bitmap src = pool.get(outWidth, outHeight, inConfig);
        Canvas canvas = new Canvas(src);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        // Despite the names, dst is the full source rectangle and clip is the scaled-down target.
        // drawBitmap therefore shrinks the whole crop into the pooled bitmap, and the filter flag
        // smooths the downscale.
        Rect dst = new Rect(0, 0,
                centerCrop.getWidth(), centerCrop.getHeight());
        Rect clip = new Rect(0, 0, subSrc_w / sampleSize, subSrc_h / sampleSize);
        canvas.drawBitmap(centerCrop, dst, clip, paint);
        try {
            src = RenderScriptBlur.blur(context, src, radius);
        } catch (RSRuntimeException e) {
            // FastBlur is the software fallback for devices where RenderScript fails at runtime.
            src = FastBlur.blur(src, radius, true);
        }
        return src;
    }

    /**
     * radius and sampleSize are written to the cache key, so each blur setting gets its own Glide
     * disk cache key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("app.market.template.BlurTransformation(radius=" + radius
                + ", sampleSize=" + sampleSize + ")").getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlurTransformation)) {
            return false;
        }
        BlurTransformation other = (BlurTransformation) o;
        return radius == other.radius && sampleSize == other.sampleSize;
    }

    /**
     * Equal instances share radius and sampleSize, so they always produce the same hash. For
     * example, radius 25 and sampleSize 4 add 25040 to the class-name hash.
     */
    @Override
    public int hashCode() {
        return "app.market.template.BlurTransformation".hashCode() + radius * 1000 + sampleSize * 10;
    }
}
