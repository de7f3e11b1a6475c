/*
 * Defines the contract for a static-template editor, plus a nested class of static helpers that do
 * its file, bitmap and layout work. Each helper takes the editor as an explicit receiver and calls
 * back through the interface, so directory copies recurse through makeDirectory and copyFile, and
 * thumbnail paths come from ensureEditDir, which sets a default edit directory on first use.
 * Bitmaps are written by saveBitmapToCache and then saveBitmapFile, which chooses PNG or JPEG from
 * the path suffix. saveLayout reads layout.json under the config root, rebuilds its layer list
 * from the live cell and text views, and writes the file back. The edit directory and the edit
 * config are shared state; helpers that need either one return early when it is missing.
 */
package com.calnonex.component.melleza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.cydelor.facesegment.FaceSegmentView;
import com.calnonex.component.base.component.ILayerCellView;
import com.calnonex.component.base.component.edit.AbsBmpEdit;
import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.base.component.static_edit.IMelleZaCallback;
import com.calnonex.component.base.component.static_edit.IMelleZaConfig;
import com.calnonex.component.base.component.static_edit.icellview.IAction;
import com.calnonex.component.base.component.static_edit.icellview.ILayer;
import com.calnonex.component.base.component.static_edit.icellview.IProperty;
import com.calnonex.component.base.component.static_edit.icellview.IRef;
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo;
import com.calnonex.component.base.component.text.IDynamicTextView;
import com.calnonex.component.base.utils.BZFileUtils;
import com.calnonex.component.base.utils.BitmapUtil;
import com.calnonex.component.base.utils.VibeFileUtil;
import com.calnonex.component.melleza.bean.Layer;
import com.calnonex.component.melleza.bean.Layout;
import com.calnonex.component.melleza.bean.typeadapter.ActionTypeAdapter;
import com.calnonex.component.melleza.bean.typeadapter.PropertyTypeAdapter;
import com.calnonex.component.melleza.bean.typeadapter.RefTypeAdapter;
import com.calnonex.component.melleza.bean.typeadapter.TextInfoTypeAdapter;
import com.calnonex.component.melleza.view.StaticModelRootView;

import editor.overlay.ElementLayoutUtils;

import app.log2.Logger;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;



import kotlin.text.StringsKt;

import app.coroutine.FileOps;

import melleza.cache.LayerEditCache;

public interface StaticEditor {
    /**
     * Exposes the cache that holds layer edit bitmaps.
     */
    LayerEditCache getBitmapOps();

    Context getContext();

    AbsBmpEdit getBmpEdit();

    StaticModelRootView getRootView();

    /**
     * Reports whether the editor is ready.
     */
    boolean isReady();

    /**
     * Backing value for ensureEditDir. A null or empty value counts as unset.
     */
    String getEditDir();

    void setEditDir(String editDir);

    /**
     * Returns the edit directory, defaulting it to {filesDir}/edit/ if unset.
     * Returns null if it is unset and no Context is available.
     */
    String ensureEditDir();

    /**
     * A null config makes saveBitmapFile return an empty path and makes saveLayout do nothing.
     */
    IMelleZaConfig getEditConfig();

    IMelleZaCallback getMelleZaCallback();

    IStaticCellView getCellViewViaLayerId(String layerId);

    FileOps getFileOps();

    /**
     * Returns the saved file path, or an empty string when nothing was written.
     */
    String saveBitmapToCache(Bitmap bitmap, String path);

    /**
     * The file format follows the path suffix, and the result is empty on failure.
     */
    String saveBitmapFile(String path, Bitmap bitmap);

    /**
     * Draws the bitmap over the background in place and returns the bitmap that holds the result.
     */
    Bitmap composeBitmaps(Bitmap backgroundBitmap, Bitmap bitmap);

    /**
     * Returns null when the mask cannot be located or saved.
     */
    String getOrSaveMaskPath(Bitmap maskBitmap);

    void makeDirectory(String targetDir) throws IOException;

    void copyFile(String sourceDir, String targetDir);

    boolean copyDirectoryRecursive(String sourceDir, String targetDir) throws IOException;

    void copyDirectoryOrFail(String sourceDir, String targetDir);

    /**
     * Maps a numeric bokeh code from template data to a FaceSegmentView shape.
     */
    FaceSegmentView.BokehType toBokehType(Integer type);

    /**
     * Persists the current layer order to layout.json under the config root.
     */
    void saveLayout();

    String buildMaskThumbPath(String resId, String layerId, Bitmap bitmap, String name);

    String buildSourceThumbPath(String resId, String layerId, Bitmap bitmap, String name);

    String buildStThumbPath(String resId, String layerId, Bitmap bitmap, String stName);

    /**
     * getOrSaveMaskPath uses this path as the key for reusing a saved mask, so equal masks need to
     * map to equal paths.
     */
    String buildMaskPath(Bitmap bitmap);

    /**
     * Static implementations of the default behaviour. Each one takes the editor as its first
     * argument and calls other members through it, so an implementation that overrides copyFile or
     * makeDirectory also changes how the recursive copies behave.
     */
    final class StaticEditorKt {
        /**
         * Creates every missing parent directory. An existing file or directory at the path is
         * left as it is.
         */
        public static void makeDirectory(StaticEditor staticEditor, String targetDir) throws IOException {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(targetDir, "targetDir");
            File file = new File(targetDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        /**
         * Copies one file with a 2 KB NIO buffer. Every exception is rethrown unchanged through
         * sneakyThrow, so a failed copy reaches the caller.
         */
        public static void copyFile(StaticEditor staticEditor, String sourceDir, String targetDir) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(sourceDir, "sourceDir");
            Intrinsics.checkNotNullParameter(targetDir, "targetDir");
            try {
                File sourceFile = new File(sourceDir);
                try (FileChannel inChannel = new FileInputStream(sourceFile).getChannel()) {
                Intrinsics.checkNotNullExpressionValue(inChannel, "`in`.channel");
                File targetFile = new File(targetDir);
                // The target file is created up front, along with any missing parent directories,
                // so the output stream can be opened at that path.
                if (!targetFile.exists()) {
                    if (targetFile.isDirectory()) {
                        targetFile.mkdirs();
                    } else {
                        File parentFile = targetFile.getParentFile();
                        if (parentFile != null) {
                            parentFile.mkdirs();
                        }
                        targetFile.createNewFile();
                    }
                }
                try (FileChannel outChannel = new FileOutputStream(new File(targetDir)).getChannel()) {
                Intrinsics.checkNotNullExpressionValue(outChannel, "out.channel");
                ByteBuffer buffer = ByteBuffer.allocate(2048);
                Intrinsics.checkNotNullExpressionValue(buffer, "allocate(1024 * 2)");
                // Each pass empties the buffer, fills it from the source, then flips it so the
                // write sends exactly the bytes that were read. Try-with-resources closes both
                // channels when the loop returns.
                while (true) {
                    ((Buffer) buffer).clear();
                    // A read of -1 (end of file) or 0 ends the copy. For example, a 5000-byte file
                    // takes passes of 2048, 2048 and 904 bytes before the read that ends it.
                    if (inChannel.read(buffer) <= 0) {
                        return;
                    }
                    ((Buffer) buffer).flip();
                    outChannel.write(buffer);
                }
                }
                }
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Copies the source tree into targetDir. Returns false only when sourceDir does not exist;
         * a failed file copy throws from copyFile, so true means every file was copied.
         */
        public static boolean copyDirectoryRecursive(StaticEditor staticEditor, String sourceDir, String targetDir) throws IOException {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(sourceDir, "sourceDir");
            Intrinsics.checkNotNullParameter(targetDir, "targetDir");
            File file = new File(sourceDir);
            if (!file.exists()) {
                return false;
            }
            if (file.isDirectory()) {
                // If listFiles returns null, for example because the directory cannot be read, the
                // not-null check throws.
                File[] files = file.listFiles();
                Intrinsics.checkNotNullExpressionValue(files, "files");
                for (File child : files) {
                    // Prints each child name to standard output as it is visited.
                    System.out.println((Object) child.getName());
                    String separator = File.separator;
                    // Paths are joined with File.separator, so the source tree is mirrored under
                    // targetDir. For example, src/a/b.png is copied to target/a/b.png.
                    if (child.isFile()) {
                        staticEditor.copyFile(sourceDir + separator + child.getName(), targetDir + separator + child.getName());
                    } else if (child.isDirectory()) {
                        // The matching target directory is created before recursing, so an empty
                        // subdirectory still appears in the copy. The boolean returned by the
                        // recursive call is ignored.
                        staticEditor.makeDirectory(targetDir + separator + child.getName());
                        staticEditor.copyDirectoryRecursive(sourceDir + separator + child.getName(), targetDir + separator + child.getName());
                    }
                }
            } else if (file.isFile()) {
                // A plain file given as the source is copied into targetDir under its own name,
                // not copied to targetDir itself.
                String separator = File.separator;
                staticEditor.copyFile(sourceDir, targetDir + separator + file.getName());
            }
            return true;
        }

        /**
         * Works like copyDirectoryRecursive, except that a missing source is reported as a
         * FileNotFoundException carrying the canonical path instead of a false result.
         */
        public static void copyDirectoryOrFail(StaticEditor staticEditor, String sourceDir, String targetDir) {
            try {
                Intrinsics.checkNotNullParameter(staticEditor, "this");
                Intrinsics.checkNotNullParameter(sourceDir, "sourceDir");
                Intrinsics.checkNotNullParameter(targetDir, "targetDir");
                File file = new File(sourceDir);
                if (!file.exists()) {
                    throw new FileNotFoundException("\u6e90\u6587\u4ef6\u4e0d\u5b58\u5728:"
                            + file.getCanonicalPath());
                }
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    Intrinsics.checkNotNullExpressionValue(files, "files");
                    for (File child : files) {
                        System.out.println((Object) child.getName());
                        String separator = File.separator;
                        if (child.isFile()) {
                            staticEditor.copyFile(sourceDir + separator + child.getName(), targetDir + separator + child.getName());
                        } else if (child.isDirectory()) {
                            staticEditor.makeDirectory(targetDir + separator + child.getName());
                            staticEditor.copyDirectoryOrFail(sourceDir + separator + child.getName(), targetDir + separator + child.getName());
                        }
                    }
                } else if (file.isFile()) {
                    String separator = File.separator;
                    staticEditor.copyFile(sourceDir, targetDir + separator + file.getName());
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Codes 1, 2 and 3 map to DISK, TRIANGLE and HEXAGONAL. Null or any other value maps to
         * HEART, so 0 and 7 both give HEART.
         */
        public static FaceSegmentView.BokehType toBokehType(StaticEditor staticEditor, Integer type) {
            FaceSegmentView.BokehType bokehType;
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            if (type == null || type.intValue() != 1) {
                if (type != null && type.intValue() == 2) {
                    bokehType = FaceSegmentView.BokehType.TRIANGLE;
                } else {
                    bokehType = type != null && type.intValue() == 3 ? FaceSegmentView.BokehType.HEXAGONAL : FaceSegmentView.BokehType.HEART;
                }
            } else {
                bokehType = FaceSegmentView.BokehType.DISK;
            }
            return bokehType;
        }

        public static String buildMaskThumbPath(StaticEditor staticEditor, String resId, String layerId, Bitmap bitmap, String name) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(resId, "resId");
            Intrinsics.checkNotNullParameter(layerId, "layerId");
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            Intrinsics.checkNotNullParameter(name, "name");
            // The directory is prepended with no separator added. This relies on it ending in one,
            // which the default "/edit/" does.
            String thumbDir = staticEditor.ensureEditDir();
            if (thumbDir == null) {
                return "";
            }
            // With a content hash, identical bitmaps get the same file name, which allows reuse.
            // Without a usable hash, the current time keeps names apart but stops any reuse.
            String bitmapToMD5 = BZFileUtils.bitmapToMD5(bitmap);
            int useTimestamp = 1;
            if (bitmapToMD5 != null && !StringsKt.isBlank(bitmapToMD5)) {
                useTimestamp = 0;
            }
            if (useTimestamp != 0) {
                // The timestamp fallback, for example
                // {editDir}thumb_r1_L2_n_mask_1700000000000.png for resId r1, layerId L2 and name
                // n.
                return thumbDir + "thumb" + '_' + resId + '_' + layerId + '_' + name + '_' + "mask" + '_' + System.currentTimeMillis() + ".png";
            }
            // The normal form, for example {editDir}thumb_r1_L2_n_mask_{hash}.png. The .png suffix
            // makes saveBitmapFile store the file as PNG and keep transparency.
            return thumbDir + "thumb" + '_' + resId + '_' + layerId + '_' + name + '_' + "mask" + '_' + bitmapToMD5 + ".png";
        }

        public static String buildSourceThumbPath(StaticEditor staticEditor, String resId, String layerId, Bitmap bitmap, String name) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(resId, "resId");
            Intrinsics.checkNotNullParameter(layerId, "layerId");
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            Intrinsics.checkNotNullParameter(name, "name");
            String thumbDir = staticEditor.ensureEditDir();
            if (thumbDir == null) {
                return "";
            }
            String bitmapToMD5 = BZFileUtils.bitmapToMD5(bitmap);
            int useTimestamp = 1;
            if (bitmapToMD5 != null && !StringsKt.isBlank(bitmapToMD5)) {
                useTimestamp = 0;
            }
            // Source thumbnails end in .jpg, so saveBitmapFile stores them as JPEG.
            if (useTimestamp != 0) {
                return thumbDir + "thumb" + '_' + resId + '_' + layerId + '_' + name + '_' + "source" + '_' + System.currentTimeMillis() + ".jpg";
            }
            return thumbDir + "thumb" + '_' + resId + '_' + layerId + '_' + name + '_' + "source" + '_' + bitmapToMD5 + ".jpg";
        }

        /**
         * setEditDir stores the default, so later calls return the same value without calling
         * getContext again.
         */
        public static String ensureEditDir(StaticEditor staticEditor) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            CharSequence editDir = staticEditor.getEditDir();
            if (editDir == null || editDir.length() == 0) {
                if (staticEditor.getContext() == null) {
                    return null;
                }
                Context context = staticEditor.getContext();
                Intrinsics.checkNotNull(context);
                staticEditor.setEditDir(context.getFilesDir().getAbsolutePath() + "/edit/");
            }
            return staticEditor.getEditDir();
        }

        /**
         * Returns null when the cell view has no mask path. Otherwise it loads the file through
         * ElementLayoutUtils using the cell view's own context.
         */
        public static Bitmap loadMaskBitmap(StaticEditor staticEditor, IStaticCellView iStaticCellView) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(iStaticCellView, "cellView");
            String maskBitmapPath = iStaticCellView.getMaskBitmapPath();
            if (TextUtils.isEmpty(maskBitmapPath)) {
                return null;
            }
            return ElementLayoutUtils.loadThumbnail(iStaticCellView.getContext(), maskBitmapPath);
        }

        /**
         * Builds a mask thumbnail path that includes no resource or layer id, so the hash alone
         * tells masks apart.
         */
        public static String buildMaskThumbPathNoLayer(StaticEditor staticEditor, Bitmap bitmap) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            String thumbDir = staticEditor.ensureEditDir();
            if (thumbDir == null) {
                return "";
            }
            String bitmapToMD5 = BZFileUtils.bitmapToMD5(bitmap);
            if (bitmapToMD5 == null || StringsKt.isBlank(bitmapToMD5)) {
                return thumbDir + ("thumb" + '_' + "mask" + '_' + System.currentTimeMillis() + ".png");
            }
            return thumbDir + ("thumb" + '_' + "mask" + '_' + bitmapToMD5 + ".png");
        }

        public static String buildStThumbPath(StaticEditor staticEditor, String resId, String layerId, Bitmap bitmap, String stName) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(resId, "resId");
            Intrinsics.checkNotNullParameter(layerId, "layerId");
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            Intrinsics.checkNotNullParameter(stName, "stName");
            // The returned string is empty when no edit directory can be resolved.
            String thumbDir = staticEditor.ensureEditDir();
            if (thumbDir == null) {
                return "";
            }
            String bitmapToMD5 = BZFileUtils.bitmapToMD5(bitmap);
            int useTimestamp = 1;
            if (bitmapToMD5 != null && !StringsKt.isBlank(bitmapToMD5)) {
                useTimestamp = 0;
            }
            // In both forms layerId is followed directly by the next part with no underscore. The
            // timestamp form also leaves out stName.
            if (useTimestamp != 0) {
                return thumbDir + "thumb" + '_' + "st" + '_' + "p2" + '_' + "1" + '_' + resId + '_' + layerId + System.currentTimeMillis() + ".png";
            }
            // For example, resId r1, layerId L2 and stName s give
            // {editDir}thumb_st_p2_1_r1_L2s_{hash}.png.
            return thumbDir + "thumb" + '_' + "st" + '_' + "p2" + '_' + "1" + '_' + resId + '_' + layerId + stName + '_' + bitmapToMD5 + ".png";
        }

        /**
         * The background is modified in place and must be mutable for the Canvas to draw on it.
         */
        public static Bitmap composeBitmaps(StaticEditor staticEditor, Bitmap backgroundBitmap, Bitmap bitmap) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(backgroundBitmap, "backgroundBitmap");
            // A null or recycled overlay leaves the background untouched. A recycled background
            // returns the overlay as it is.
            if (bitmap == null || bitmap.isRecycled()) {
                return backgroundBitmap;
            }
            if (backgroundBitmap.isRecycled()) {
                return bitmap;
            }
            Canvas canvas = new Canvas(backgroundBitmap);
            Rect rect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            // The source rectangle covers the whole overlay and the destination covers the whole
            // background, so the overlay is stretched to fit. For example, a 100x100 overlay on a
            // 200x200 background is drawn at twice its size.
            Rect rect2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, rect2, rect, null);
            }
            return backgroundBitmap;
        }

        /**
         * Draws frontBitmap and then the optional bitmap, each stretched over the full background,
         * and returns the background it drew into.
         */
        public static Bitmap composeLayers(StaticEditor staticEditor, Bitmap backgroundBitmap, Bitmap frontBitmap, Bitmap bitmap) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(backgroundBitmap, "backgroundBitmap");
            Intrinsics.checkNotNullParameter(frontBitmap, "frontBitmap");
            Canvas canvas = new Canvas(backgroundBitmap);
            Rect rect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            Rect rect2 = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
            // If frontBitmap is recycled, nothing is drawn, not even the optional bitmap.
            if (!frontBitmap.isRecycled()) {
                canvas.drawBitmap(frontBitmap, rect2, rect, null);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, null);
                }
            }
            return backgroundBitmap;
        }

        public static String saveBitmapToCache(StaticEditor staticEditor, Bitmap bitmap, String path) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(bitmap, "bitmap");
            Intrinsics.checkNotNullParameter(path, "path");
            // Registers the path for deletion when the VM shuts down normally, before the file is
            // written. The save itself goes through the editor's saveBitmapFile.
            new File(path).deleteOnExit();
            return staticEditor.saveBitmapFile(path, bitmap);
        }

        public static String saveBitmapFile(StaticEditor staticEditor, String path, Bitmap bitmap) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(path, "path");
            String savedPath = "";
            // Returns an empty string without writing when the bitmap is null or recycled, or when
            // no edit config is set.
            if (bitmap != null && !bitmap.isRecycled() && staticEditor.getEditConfig() != null) {
                try {
                    Intrinsics.stringPlus("start save bmp to: ", path);
                    // The suffix is checked only in lowercase and in uppercase. For example,
                    // "a.png" and "a.PNG" are saved as PNG, while "a.Png" or "a.webp" fall through
                    // to JPEG.
                    if (StringsKt.endsWith(path, "png", false) || StringsKt.endsWith(path, "PNG", false)) {
                        savedPath = BitmapUtil.savePNGToFile(bitmap, path);
                        Intrinsics.checkNotNullExpressionValue(savedPath, "savePNGToFile(bitmap, path)");
                    } else {
                        savedPath = BitmapUtil.saveJPGFile(bitmap, path);
                        Intrinsics.checkNotNullExpressionValue(savedPath, "saveJPGFile(bitmap, path)");
                    }
                } catch (IOException ignored) {
                } catch (IllegalStateException ignored) {
                }
                Intrinsics.stringPlus("finish save bmp to: ", savedPath);
            }
            return savedPath;
        }

        /**
         * Returns null when no edit directory can be resolved or the mask cannot be saved. An
         * existing file at the hash-based path is reused without writing it again.
         */
        public static String getOrSaveMaskPath(StaticEditor staticEditor, Bitmap maskBitmap) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            Intrinsics.checkNotNullParameter(maskBitmap, "maskBitmap");
            if (staticEditor.ensureEditDir() == null) {
                return null;
            }
            String buildMaskPath = staticEditor.buildMaskPath(maskBitmap);
            // The existence check is done only for a non-empty path, and a hit skips writing the
            // file again.
            if (buildMaskPath.length() > 0) {
                File file = new File(buildMaskPath);
                if (file.exists()) {
                    Intrinsics.stringPlus("mask bmp has been saved before: ", buildMaskPath);
                    return buildMaskPath;
                }
            }
            // The path is returned only when saveBitmapToCache reports a saved file.
            String savedPath = staticEditor.saveBitmapToCache(maskBitmap, buildMaskPath);
            if (savedPath == null || savedPath.length() == 0) {
                return null;
            }
            return buildMaskPath;
        }

        /**
         * Rewrites layout.json so it holds the non-ref cell layers followed by the layers of the
         * dynamic text views.
         */
        public static void saveLayout(StaticEditor staticEditor) {
            Intrinsics.checkNotNullParameter(staticEditor, "this");
            // Nothing is saved without a config, because the config supplies both the root path
            // and the context used to read the file.
            IMelleZaConfig editConfig = staticEditor.getEditConfig();
            if (editConfig == null) {
                return;
            }
            StaticModelRootView rootView = staticEditor.getRootView();
            Iterable<? extends IStaticCellView> modelCells = rootView == null ? null : rootView.getModelCells();
            if (modelCells == null) {
                return;
            }
            // The file layout.json directly under the config root is both read and written back.
            String layoutPath = editConfig.getRootPath() + "/" + "layout" + ".json";
            // Adapters are registered for the interface-typed fields so Gson can read and write
            // them. The same builder is used for parsing and for writing, so both directions use
            // the same adapters.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(IRef.class, new RefTypeAdapter());
            gsonBuilder.registerTypeAdapter(IAction.class, new ActionTypeAdapter());
            gsonBuilder.registerTypeAdapter(ITextInfo.class, new TextInfoTypeAdapter());
            gsonBuilder.registerTypeAdapter(IProperty.class, new PropertyTypeAdapter());
            String readStringFromFile = VibeFileUtil.readStringFromFile(editConfig.getContext().getApplicationContext(), layoutPath, true);
            Layout layout = gsonBuilder.create().fromJson(readStringFromFile, Layout.class);
            ArrayList textLayers = new ArrayList();
            StaticModelRootView rootView2 = staticEditor.getRootView();
            Collection<? extends IDynamicTextView> dyTextViews = rootView2 == null ? null : rootView2.getDyTextViews();
            if (!(dyTextViews == null || dyTextViews.isEmpty())) {
                StaticModelRootView rootView3 = staticEditor.getRootView();
                Iterable<? extends IDynamicTextView> dyTextViews2 = rootView3 == null ? null : rootView3.getDyTextViews();
                Intrinsics.checkNotNull(dyTextViews2);
                // Text layers come from the parsed file, not from the views. The first layer whose
                // id equals the view's layer id is used, and views with no match add nothing.
                for (ILayerCellView textView : dyTextViews2) {
                    String layerId = textView == null ? null : textView.getLayerId();
                    Layer layer = null;
                    for (Layer candidate : layout.getLayers()) {
                        if (Intrinsics.areEqual(candidate.getId(), layerId)) {
                            layer = candidate;
                            break;
                        }
                    }
                    if (layer != null) {
                        textLayers.add(layer);
                    }
                }
            }
            List keptLayers = new ArrayList();
            // Cell layers come from the live views, so in-memory edits are what gets saved. Layers
            // whose id contains "_ref" are dropped, and each kept layer must actually be a Layer
            // for the cast to succeed.
            for (IStaticCellView cellView : modelCells) {
                ILayer layer = cellView.getLayer();
                if (!StringsKt.contains(layer.getId(), "_ref", false)) {
                    keptLayers.add((Layer) layer);
                }
            }
            // Text layers are appended after every cell layer. For example, cells A and B_ref plus
            // text view T1 give the order [A, T1].
            Iterator iterator = textLayers.iterator();
            while (iterator.hasNext()) {
                keptLayers.add((Layer) iterator.next());
            }
            // The parsed layout's list is cleared and refilled in place, so all other layout
            // fields are written back exactly as they were read.
            layout.getLayers().clear();
            layout.getLayers().addAll(keptLayers);
            String json = gsonBuilder.create().toJson(layout, Layout.class);
            // Logs the full new JSON under the "edit_param" tag before the file is overwritten.
            Logger.log("edit_param", "newJsonStr: " + json);
            VibeFileUtil.saveFile(json, layoutPath, Boolean.TRUE);
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is unchecked and has no effect at run time, so the original exception
            // propagates unchanged. Declaring a RuntimeException return type lets callers write
            // "throw sneakyThrow(e)" so the compiler treats the call as ending the method.
            throw (T) thrown;
        }
    }
}
