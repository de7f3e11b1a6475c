/*
 * Glide transformation that center-crops a bitmap to the target's aspect ratio and rounds the
 * chosen corners. transform picks the largest crop of the source that has the target's
 * width-to-height ratio and scales the radius into crop pixels. It then draws the source through a
 * shader into a pooled bitmap, painting the unchosen corners back square. equals and
 * updateDiskCacheKey both depend on the radius and the four flags, so transforms with the same
 * settings share cached results.
 */
package material;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import glide.GlideHelper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BitmapRoundCornerTransform implements Transformation<Bitmap> {
    public final BitmapPool bitmapPool;
    public final String id;
    /**
     * UTF-8 bytes of the class name, which start every disk cache key.
     */
    public final byte[] idBytes;
    public float cornerRadius;
    public boolean cornerTopLeft;
    public boolean cornerTopRight;
    public boolean cornerBottomLeft;
    public boolean cornerBottomRight;

    public BitmapRoundCornerTransform(Context context, float cornerRadius, boolean roundTopLeft, boolean roundTopRight, boolean roundBottomLeft, boolean roundBottomRight) {

        this.cornerRadius = cornerRadius;
        this.cornerTopLeft = roundTopLeft;
        this.cornerTopRight = roundTopRight;
        this.cornerBottomLeft = roundBottomLeft;
        this.cornerBottomRight = roundBottomRight;

        // Throws NullPointerException for a null context before Glide is asked for its bitmap
        // pool.
        Objects.requireNonNull(context);
        BitmapPool bitmapPool = GlideHelper.getGlide(context).getBitmapPool();
        this.bitmapPool = bitmapPool;
        String name = BitmapRoundCornerTransform.class.getName();
        this.id = name;
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        this.idBytes = bytes;
    }

    @Override
    public boolean equals(Object obj) {
        // Instances count as equal, and share one cache key, only with the same radius and the same
        // rounded corners.
        if (!(obj instanceof BitmapRoundCornerTransform)) {
            return false;
        }
        BitmapRoundCornerTransform other = (BitmapRoundCornerTransform) obj;
        return cornerRadius == other.cornerRadius && cornerTopLeft == other.cornerTopLeft && cornerTopRight == other.cornerTopRight
                && cornerBottomLeft == other.cornerBottomLeft && cornerBottomRight == other.cornerBottomRight;
    }

    @Override
    public int hashCode() {
        // Depends on the class name alone, so every instance has the same hash and equal instances
        // always hash alike.
        return this.id.hashCode();
    }

    @Override
    public  Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Object obj = resource.get();
        Bitmap bitmap = (Bitmap) obj;
        int finalWidth;
        int finalHeight;
        // Example: a 300x300 source with a 200x100 target keeps width 300 and gets height
        // (int)(300*0.5) = 150. If that height would exceed the source, the height is capped and
        // the width recomputed, so a 400x100 source gives 200x100.
        if (outWidth > outHeight) {
            finalWidth = bitmap.getWidth();
            finalHeight = (int) (bitmap.getWidth() * (outHeight / (outWidth*1.0f)));
            if (finalHeight >bitmap.getHeight()) {
                finalHeight=bitmap.getHeight();
                finalWidth = (int) (bitmap.getHeight() * (outWidth/(outHeight*1.0f)));
            }

        } else if (outWidth < outHeight) {
            // The mirror case for tall targets: the height is kept and the width derived, with the
            // same cap when the width would exceed the source.
            finalWidth = (int) (bitmap.getHeight() * (outWidth / (outHeight*1.0f)));
            finalHeight = bitmap.getHeight();
            if (finalWidth >bitmap.getWidth()) {
                finalWidth = bitmap.getWidth();
                finalHeight = (int) (bitmap.getWidth() * (outHeight/(outWidth*1.0f)));
            }
        } else {
            // A square target uses the source's shorter side for both sides.
            finalHeight=finalWidth = Math.min(bitmap.getWidth(), bitmap.getHeight());
        }
        // Scales the radius from target pixels to crop pixels, for this call only.
        float cornerRadius=this.cornerRadius*((finalHeight*1.0f)/(outHeight*1.0f));
        // Takes a bitmap of the crop size from Glide's pool. BitmapResource.obtain below returns
        // it to the pool when the resource is recycled.
        final Bitmap outBitmap = bitmapPool.get(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Centers the crop. In the 300x300 to 300x150 example, offsetY is 75, so the shader shifts
        // up 75 pixels and source rows 75 to 224 are drawn.
        int offsetX=(bitmap.getWidth()-finalWidth)/2;
        int offsetY=(bitmap.getHeight()-finalHeight)/2;
        if (offsetX != 0 || offsetY != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-offsetX, -offsetY);
            bitmapShader.setLocalMatrix(matrix);
        }
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());

        // Rounds all four corners first. The squares below repaint each unselected corner with the
        // same shader, so that corner shows square.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        if (!cornerTopLeft) {
            canvas.drawRect(0.0f, 0.0f,cornerRadius, cornerRadius, paint);
        }
        if (!cornerTopRight) {
            canvas.drawRect(canvas.getWidth()-cornerRadius,0.0f, canvas.getWidth(), cornerRadius, paint);
        }
        if (!cornerBottomLeft) {
            canvas.drawRect(0.0f,canvas.getHeight()-cornerRadius,cornerRadius, canvas.getHeight(), paint);
        }
        if (!cornerBottomRight) {
            canvas.drawRect(canvas.getWidth()-cornerRadius, canvas.getHeight()-cornerRadius, canvas.getWidth(), canvas.getHeight(), paint);
        }

        BitmapResource bitmapResource = BitmapResource.obtain(outBitmap, bitmapPool);
        Objects.requireNonNull(bitmapResource);
        return bitmapResource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(this.idBytes);
        // Eight bytes: the radius as a float, then a mask with 1, 2, 4 and 8 for top-left,
        // top-right, bottom-left and bottom-right. For example, top-left plus bottom-right gives
        // 1|8 = 9.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(cornerRadius).putInt((cornerTopLeft ? 1 : 0) | (cornerTopRight ? 2 : 0)
                | (cornerBottomLeft ? 4 : 0) | (cornerBottomRight ? 8 : 0)).array());
    }

    // Corner flags whose bit is set in defaultsMask fall back to rounded
    public BitmapRoundCornerTransform(Context context, float cornerRadius, boolean roundTopLeft, boolean roundTopRight, boolean roundBottomLeft, boolean roundBottomRight,
                                      int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 4, 8, 0x10 and 0x20 force top-left, top-right, bottom-left and bottom-right to
        // true. For example, a mask of 0x30 rounds both bottom corners whatever was passed and
        // keeps the top flags as given; other bits have no effect.
        this(context, cornerRadius, (defaultsMask & 4) != 0 ? true : roundTopLeft, (defaultsMask & 8) != 0 ? true : roundTopRight,
                (defaultsMask & 0x10) != 0 ? true : roundBottomLeft, (defaultsMask & 0x20) != 0 ? true : roundBottomRight);
    }

    /** A radius in whole pixels, all four corners rounded. */
    public BitmapRoundCornerTransform(Context context, int cornerRadius) {
        this(context, cornerRadius, true, true, true, true);
    }
}
