/*
 * Decodes, downsamples, rotates and saves bitmaps from files and app resources. Memory is kept
 * down by first reading only the image bounds, then choosing a power-of-two inSampleSize before
 * the real decode. File decodes go through decodeFileWithRotation, which reads the EXIF
 * orientation with readExifRotation and turns the bitmap with rotateBitmap. scaleImageFile chains
 * these into saveAsPng, which recycles the bitmap it writes. isOversized, decodeBitmap and
 * loadThumbnail are aliases.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.log.LogDispatcher;

import java.io.FileOutputStream;
import java.io.IOException;
import util.IoUtils;

public class MediaFileChecker {
    // 计算缩放计算
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // The sample doubles while both halved sides, divided by the sample, stay above the
        // request, so the decoded image stays at least the requested size. Example: 4000x3000
        // asked for 1000x750 gives halves of 2000x1500. At sample 1, 2000>1000 and 1500>750, so
        // the sample becomes 2. At sample 2, 2000/2=1000 is not above 1000, so 2 is returned and
        // the decode is 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @SuppressWarnings("all")
    public static boolean isBitmapTooLarge(String imageFilepath, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(imageFilepath)) {
            return false;
        }
        try {
            // 获取图片的宽和高，并不把图片加载到内存中
            BitmapFactory.Options op = new BitmapFactory.Options();
            // 设置为true,解析Bitmap对象，该对象不占内存
            op.inJustDecodeBounds = true;
            // Only the bounds are read. A missing or unreadable file leaves outWidth and outHeight
            // non-positive, which counts as not too large for non-negative limits.
            BitmapFactory.decodeFile(imageFilepath, op);//此时返回bitmap为null
            op.inJustDecodeBounds = false;
            LogDispatcher.debug("BitmapUtils", "options.outWidth == " + op.outWidth + ", options.outHeight == " + op.outHeight);
            if (op.outWidth > reqWidth || op.outHeight > reqHeight) {
                return true;
            }
            return false;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean scaleImageFile(String imageFilepath, String saveFilepath, int scaleSize) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilepath, op);//此时返回bitmap为null
        op.inJustDecodeBounds = false;
        LogDispatcher.debug("BitmapUtils", "options.outWidth == " + op.outWidth + ", options.outHeight == " + op.outHeight);
        // Returns false and writes nothing when the image already fits in scaleSize on both sides,
        // so false here does not always mean an error.
        if (op.outWidth <= scaleSize && op.outHeight <= scaleSize) {
            return false;
        }

        int scale = 1;
        // Doubles until both sides divided by scale fit. Example: 5000x3000 with scaleSize 1024
        // gives 5000/4=1250, still too big, then 5000/8=625, which fits, so scale is 8.
        while ((op.outWidth / scale) > scaleSize || (op.outHeight / scale) > scaleSize) {
            scale *= 2;
        }
        LogDispatcher.error("BitmapUtils", "scale == " + scale);

        op.inSampleSize = scale;
        // RGB_565 uses two bytes per pixel instead of four and drops alpha.
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = MediaFileChecker.decodeFileWithRotation(imageFilepath, op);

        if (bitmap == null) {
            return false;
        }

        LogDispatcher.error("BitmapUtils", "bitmap.outWidth == " + bitmap.getWidth() + ", bitmap.outHeight == " + bitmap.getHeight());
        // saveAsPng also recycles this bitmap, whatever the outcome.
        return MediaFileChecker.saveAsPng(saveFilepath, bitmap);
    }

    public static Bitmap decodeFileWithRotation(String filePath, BitmapFactory.Options options) {
        // EXIF is read from the file itself; an orientation of 0 skips the extra bitmap copy that
        // rotateBitmap would make.
        int orientation = MediaFileChecker.readExifRotation(filePath);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap != null && orientation != 0) {
            // The unrotated bitmap is not recycled here.
            bitmap = MediaFileChecker.rotateBitmap(bitmap, orientation);
        }
        return bitmap;
    }

    public static Bitmap decodeScaled(String imageFilepath, int scaleSize) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilepath, op);//此时返回bitmap为null
        op.inJustDecodeBounds = false;

        LogDispatcher.debug("BitmapUtils", "options.outWidth == " + op.outWidth + ", options.outHeight == " + op.outHeight);
        // An image already within scaleSize is decoded at full size with the default pixel config.
        if (op.outWidth <= scaleSize && op.outHeight <= scaleSize) {
            return MediaFileChecker.decodeFileWithRotation(imageFilepath, op);
        }

        int scale = 1;
        // Stops one halving earlier than scaleImageFile, so the result is at most about twice
        // scaleSize. Example: 5000x3000 with 1024 gives 5000/1/2=2500, then 5000/2/2=1250, then
        // 5000/4/2=625, so scale is 4 and the bitmap is 1250x750.
        while ((op.outWidth / scale / 2) > scaleSize || (op.outHeight / scale / 2) > scaleSize) {
            scale *= 2;
        }

        LogDispatcher.error("BitmapUtils", "scale == " + scale);

        op.inSampleSize = scale;
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        return MediaFileChecker.decodeFileWithRotation(imageFilepath, op);
    }

    public static Bitmap decodeSampled(String imageFilepath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilepath, options);

        // Calculate inSampleSize
        options.inJustDecodeBounds = false;
        // When any downsampling happens, calculateInSampleSize keeps both decoded sides above the
        // request.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return MediaFileChecker.decodeFileWithRotation(imageFilepath, options);
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass decode as decodeSampled, but from an app resource and without EXIF
        // rotation.
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * drawable转bitmap
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public static Bitmap drawableToBitmap(Context context, final int iconId) {
        Bitmap bitmap;
        // Above API 21 the drawable is drawn at its intrinsic size onto a new ARGB_8888 bitmap,
        // which also works for drawables that are not bitmaps. At API 21 and below the resource is
        // decoded directly, and null comes back if the drawable lookup finds nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = context.getDrawable(iconId);
            //取drawable的长宽
            if(drawable != null) {
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                //建立对应bitmap的画布
                Canvas canvas = new Canvas(bitmap);
                //把drawable内容画到画布中
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.draw(canvas);
            }else{
                bitmap = null;
            }
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
        }
        return bitmap;
    }

    public static int readExifRotation(String filePath) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to degrees. Mirrored orientations, a missing tag,
            // or a file ExifInterface cannot open all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public static Bitmap rotateBitmap(Bitmap originalBitmap, int rotateDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegrees);
        // Creates a new bitmap, with width and height swapped for 90 and 270. The filter flag
        // smooths the resampling, and the input bitmap is left as is.
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
    }

    @SuppressWarnings("all")
    public static boolean saveAsPng(String filepath, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filepath);
            // PNG ignores the quality value, and the compress result does not affect the returned
            // value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return true;
        } catch (Exception e) {
            LogDispatcher.error("BitmapUtils", Log.getStackTraceString(e));
        } finally {
            IoUtils.close(fos);
            // The bitmap is recycled whether or not the write succeeded, so callers cannot draw or
            // reuse it after this call.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return false;
    }

    public static boolean isOversized(String imageFilepath, int maxWidth, int maxHeight) {
        return isBitmapTooLarge(imageFilepath, maxWidth, maxHeight);
    }

    public static Bitmap decodeBitmap(String imageFilepath, int reqWidth, int reqHeight) {
        return decodeSampled(imageFilepath, reqWidth, reqHeight);
    }

    public static Bitmap loadThumbnail(String imageFilepath, int reqWidth, int reqHeight) {
        return decodeSampled(imageFilepath, reqWidth, reqHeight);
    }
}
