/*
 * Supplies bitmaps, text and filter lookups to a renderer through IResProvider, whose final
 * overrides each delegate to a public method here. Resources open through StreamUtils with the
 * application context kept at construction; only checkFileExist treats a leading "/" as a plain
 * file. Decoded bitmaps may be stored in bitmapCache under the slash-normalized path.
 * releaseBitmapFromPath recycles and evicts by that same key, so decode and release must receive
 * paths that normalize alike. filterMap holds name-to-(path, flag) entries copied in at
 * construction, so later changes to the caller's map are not seen.
 */
package render.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.render.provider.IResProvider;

import android.util.Pair;

import app.log2.Logger;

import util.StreamUtils;
import util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class RenderResProvider implements IResProvider {

    private static final String TAG = "RenderResProvider";

    /**
     * Application context, so a long-lived provider does not keep the caller's Activity or other
     * short-lived context reachable.
     */
    public final Context context;

    /**
     * Keyed by normalized path; entries are added only when a decode's CACHE field is 0 and
     * removed only by releaseBitmapFromPath. A plain HashMap, so concurrent callers need outside
     * locking.
     */
    public final Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Name to (filter path, flag); a null flag is read as 0 by getFilterFlagFromName.
     */
    public final Map<String, Pair<String, Integer>> filterMap = new HashMap<>();

    public RenderResProvider(Context context) {
        this(context, null);
    }

    public RenderResProvider(Context context, Map<String, Pair<String, Integer>> filterMap) {
        this.context = context.getApplicationContext();
        // A null or empty map leaves filterMap empty, so every filter lookup misses.
        if (filterMap != null && !filterMap.isEmpty()) {
            this.filterMap.putAll(filterMap);
        }
    }

    public boolean checkFileExist(String path) {
        Logger.info(TAG, "checkFileExist, path: " + path);
        // Empty or null paths report false without touching storage.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (path.startsWith("/")) {
            final File file = new File(path);
            return file.exists();
        } else {
            // Existence of a non-absolute path is judged by whether a stream opens with method 0;
            // the stream is closed right away.
            InputStream stream = StreamUtils.openAssetOrFile(context, path, 0);
            boolean result = stream != null;
            StreamUtils.closeStream(stream);
            return result;
        }
    }

    public Bitmap decodeBitmapFromPath(String path, int flag) {
        Logger.info(TAG, "decodeBitmapFromPath, path: " + path + ", flag: " + flag);
        // Each field is read out of the packed flag: the open method, a cache field where 0 means
        // cache, placeholder where 1 means fall back, and premultiplied where 1 means decode
        // unpremultiplied.
        int method = IResProvider.Flags.get(flag, IResProvider.Flags.DECODE_METHOD);
        int cacheFlag = IResProvider.Flags.get(flag, IResProvider.Flags.CACHE);
        int placeHolderFlag = IResProvider.Flags.get(flag, IResProvider.Flags.PLACEHOLDER);
        int premultipliedFlag = IResProvider.Flags.get(flag, IResProvider.Flags.PREMULTIPLIED);

        // The normalized key is used both to open the resource and as the cache key, so
        // releaseBitmapFromPath finds the entry again.
        String key = StringUtils.normalizeSlashes(path);
        InputStream stream = StreamUtils.openAssetOrFile(context, key, method);

        Bitmap bitmap = null;
        if (stream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // inPremultiplied can only be set from API 19 on; older devices keep the default
            // premultiplied decode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                options.inPremultiplied = (premultipliedFlag != 1);
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            StreamUtils.closeStream(stream);
        }

        // Example: a missing file with PLACEHOLDER 1 and CACHE 0 yields a 1x1 ARGB_8888 bitmap,
        // which is then cached under the key like a real one.
        if (bitmap == null && placeHolderFlag == 1 && !TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "bitmap null! path : " + key);
            // 加载失败时返回 1x1 的占位 bitmap
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        if (bitmap != null && cacheFlag == 0) {
            bitmapCache.put(key, bitmap);
        }
        return bitmap;
    }

    public Bitmap decodeBitmapFromBuffer(String path, byte[] buf, int flag) {
        Logger.info(TAG, "decodeBitmapFromBuffer, tag: " + path + ", flag: " + flag);
        int method = IResProvider.Flags.get(flag, IResProvider.Flags.DECODE_METHOD);
        int cacheFlag = IResProvider.Flags.get(flag, IResProvider.Flags.CACHE);
        int premultipliedFlag = IResProvider.Flags.get(flag, IResProvider.Flags.PREMULTIPLIED);

        // Same decode as the path variant but without a placeholder fallback; the normalized path is
        // used as cache key.
        InputStream stream = StreamUtils.openBytesStream(buf, method);

        Bitmap bitmap = null;
        if (stream != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                options.inPremultiplied = (premultipliedFlag != 1);
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        }

        if (bitmap != null && cacheFlag == 0) {
            bitmapCache.put(StringUtils.normalizeSlashes(path), bitmap);
        }
        return bitmap;
    }

    /**
     * Only a cached, not yet recycled bitmap is recycled and removed; an entry that is already
     * recycled stays in the map.
     */
    public void releaseBitmapFromPath(String path) {
        Logger.info(TAG, "releaseBitmapFromPath, path: " + path);
        String key = StringUtils.normalizeSlashes(path);
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmapCache.remove(key);
        }
    }

    public String getFilterPathFromName(String name) {
        Logger.info(TAG, "getFilterPathFromName: " + name);
        Pair<String, Integer> entry = filterMap.get(name);
        // Null when the name is unknown.
        return entry == null ? null : entry.first;
    }

    public int getFilterFlagFromName(String name) {
        Logger.info(TAG, "getFilterFlagFromName: " + name);
        Pair<String, Integer> entry = filterMap.get(name);
        int result = 0;
        // Guards the unboxing, so an unknown name or a null flag both give 0.
        if (entry != null && entry.second != null) {
            result = entry.second;
        }
        return result;
    }

    public String getStringFromPath(String path, int flag) {
        Logger.info(TAG, "getStringFromPath, path: " + path + ", flag: " + flag);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The whole flag is passed as the open method here, not a field extracted with
        // IResProvider.Flags.
        InputStream stream = StreamUtils.openAssetOrFile(context, path, flag);

        String content = StreamUtils.readText(stream);
        if (content != null && path.endsWith(".json")) {
            content = StringUtils.stripBom(content);
            if (!TextUtils.isEmpty(content)) {
                if (content.contains("//") || content.contains("/*")) {
                    content = StringUtils.formatJson(content);
                }
            }
        }

        Logger.e(TAG, "str: " + content);
        return content;
    }

    /**
     * These overrides are final, so subclasses change behavior by overriding the public methods
     * they delegate to.
     */
    @Override
    public final Bitmap decodeBitmap(String path, int flag) {
        return decodeBitmapFromPath(path, flag);
    }

    @Override
    public final Bitmap decodeBitmapBuffer(String path, byte[] buf, int flag) {
        return decodeBitmapFromBuffer(path, buf, flag);
    }

    @Override
    public final String decodeStr(String path, int flag) {
        return getStringFromPath(path, flag);
    }

    @Override
    public final int findFilterFlag(String name) {
        return getFilterFlagFromName(name);
    }

    @Override
    public final String findFilterPath(String name) {
        return getFilterPathFromName(name);
    }

    @Override
    public final boolean isResExist(String path) {
        return checkFileExist(path);
    }

    @Override
    public final void releaseBitmap(String path) {
        releaseBitmapFromPath(path);
    }
}
