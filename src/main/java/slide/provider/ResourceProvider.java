/*
 * Serves images and text to the slide player interface from byte buffers, relative resource paths
 * or absolute files. Bitmap decoding reads option bits from the flag argument through FlagUtil: a
 * read mode handed to StreamUtil, a no-cache bit, a premultiplied-alpha bit and, for paths, a
 * null-return bit. Decoded bitmaps stay in bitmapCache under their tag or normalized path until
 * releaseBitmap recycles and removes them. The interface overrides only forward to the public
 * helpers, and the filter lookups return fixed empty values.
 */
package slide.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.slideplayersdk.provider.ISPResProvider;

import app.log2.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import app.util4.StreamUtil;
import app.util4.StringUtil;

public final class ResourceProvider implements ISPResProvider {

    public final Context appContext;
    public final Map<String, Bitmap> bitmapCache = new HashMap<>();

    public ResourceProvider(Context context) {
        appContext = context.getApplicationContext();
    }

    public Bitmap decodeBitmapFromBuffer(String tag, byte[] buffer, int flag) {
        Logger.debug("SPResProvider", "decodeBitmapFromBuffer, tag: " + tag + ", flag: " + flag);
        int readFlag = FlagUtil.getFlag(flag, FlagUtil.READ_MODE);
        int nocache = FlagUtil.getFlag(flag, FlagUtil.NO_CACHE);
        int premulAlpha = FlagUtil.getFlag(flag, FlagUtil.PREMUL_ALPHA);
        Bitmap bitmap = null;
        InputStream stream = StreamUtil.bytesToStream(buffer, readFlag);
        if (stream != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at full resolution to 32-bit ARGB; a PREMUL_ALPHA value of 1 turns
            // premultiplication off, and that Options field is only set from KitKat on, so older
            // devices keep the default.
            opts.inSampleSize = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                opts.inPremultiplied = (premulAlpha != 1);
            }
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(stream, null, opts);
        }
        // Any nonzero NO_CACHE value skips caching; buffer-decoded bitmaps are keyed by tag rather
        // than by path.
        if (bitmap != null && nocache == 0) {
            bitmapCache.put(tag, bitmap);
        }
        return bitmap;
    }

    public Bitmap decodeBitmapFromPath(String path, int flag) {
        Logger.debug("SPResProvider", "decodeBitmapFromPath, path: " + path + ", flag: " + flag);
        int readFlag = FlagUtil.getFlag(flag, FlagUtil.READ_MODE);
        int nocache = FlagUtil.getFlag(flag, FlagUtil.NO_CACHE);
        int nullRet = FlagUtil.getFlag(flag, FlagUtil.NULL_RETURN);
        int premulAlpha = FlagUtil.getFlag(flag, FlagUtil.PREMUL_ALPHA);
        Bitmap bitmap = null;
        // Normalized before opening so the same string serves as the cache key that
        // releaseBitmapFromPath later looks up.
        path = StringUtil.normalizePath(path);
        InputStream stream = StreamUtil.openStream(appContext, path, readFlag);
        if (stream != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                opts.inPremultiplied = (premulAlpha != 1);
            }
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                bitmap = BitmapFactory.decodeStream(stream, null, opts);
            } finally {
                StreamUtil.closeStream(stream);
            }
        }
        // With NULL_RETURN equal to 1 and a non-empty path, a failed open or decode yields a 1x1
        // ARGB bitmap instead of null, and that placeholder is cached like a real image unless
        // NO_CACHE is set.
        if (bitmap == null && nullRet == 1 && !TextUtils.isEmpty(path)) {
            Logger.warn("SPResProvider", "bitmap null! path : " + path);
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        if (bitmap != null && nocache == 0) {
            bitmapCache.put(path, bitmap);
        }
        return bitmap;
    }

    @Override
    public final Bitmap decodeBitmapBuffer(String tag, byte[] buffer, int flag) {
        return decodeBitmapFromBuffer(tag, buffer, flag);
    }

    @Override
    public final Bitmap decodeBitmap(String path, int flag) {
        return decodeBitmapFromPath(path, flag);
    }

    @Override
    public final boolean isResExist(String path) {
        return checkFileExist(path);
    }

    @Override
    public final String decodeStr(String path, int flag) {
        return getStringFromPath(path, flag);
    }

    @Override
    public final void releaseBitmap(String path) {
        releaseBitmapFromPath(path);
    }

    @Override
    public final String findFilterPath(String path) {
        // No filter mapping is provided: each path gets an empty filter path and flag 0.
        return "";
    }

    @Override
    public final int findFilterFlag(String path) {
        return 0;
    }

    public boolean checkFileExist(String path) {
        Logger.debug("SPResProvider", "checkFileExist, path: " + path);
        // A null or empty path reports false without normalizing or opening anything.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        path = StringUtil.normalizePath(path);
        // Paths starting with "/" are checked on the file system; any other path counts as
        // existing when StreamUtil can open it with read mode 0, and the stream is closed straight
        // away.
        if (path.startsWith("/")) {
            return new File(path).exists();
        } else {
            boolean result = false;
            InputStream stream = StreamUtil.openStream(appContext, path, 0);
            if (stream != null) {
                result = true;
            }
            StreamUtil.closeStream(stream);
            return result;
        }
    }

    public void releaseBitmapFromPath(String path) {
        Logger.debug("SPResProvider", "releaseBitmapFromPath, path: " + path);
        path = StringUtil.normalizePath(path);
        Bitmap bmp = bitmapCache.get(path);
        if (bmp != null && !bmp.isRecycled()) {
            // Recycling frees the pixel memory, so a caller still holding this bitmap must not
            // draw it afterwards.
            bmp.recycle();
            bitmapCache.remove(path);
        }
    }

    public String getStringFromPath(String path, int flag) {
        Logger.debug("SPResProvider", "getStringFromPath, path: " + path + ", flag: " + flag);
        if (TextUtils.isEmpty(path)) {
            // A null or empty path returns null without touching StreamUtil.
            return null;
        }
        path = StringUtil.normalizePath(path);
        InputStream inputStream = StreamUtil.openStream(appContext, path, flag);
        String str = StreamUtil.readString(inputStream);
        if (str != null && path.endsWith(".json")) {
            str = StringUtil.stripBom(str);
            if (!TextUtils.isEmpty(str)) {
                if (str.contains("//") || str.contains("/*")) {
                    str = StringUtil.normalizeJson(str);
                }
            }
        }
        Logger.debug("SPResProvider", "str: " + str);
        return str;
    }
}
