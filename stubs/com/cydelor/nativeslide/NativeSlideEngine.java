// Stand-in for the native slide engine (libslideengine, a renderer): keeps engine and view handles and the values set on them, renders nothing.
package com.cydelor.nativeslide;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.slideplayersdk.dytext.SPTextProvider;
import com.cydelor.slideplayersdk.provider.ISPProviderCallback;
import com.cydelor.slideplayersdk.provider.ISPResProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeSlideEngine {
    private static final AtomicLong NEXT = new AtomicLong(1);
    /** Values set with the nSetKeyValue calls, by engine handle and key. */
    private static final Map<Long, Map<String, Object>> VALUES = new HashMap<>();

    public static synchronized long nCreateSlideEngine(Context context) {
        long handle = NEXT.getAndIncrement();
        VALUES.put(handle, new HashMap<>());
        return handle;
    }

    public static synchronized void nDeleteSlideEngine(long engine) {
        VALUES.remove(engine);
    }

    /** A view handle for a layer of the given native type; 0 for an unknown engine or type. */
    public static synchronized long nCreateView(long engine, int nativeType) {
        return VALUES.containsKey(engine) && nativeType >= 0 ? NEXT.getAndIncrement() : 0;
    }

    private static synchronized void put(long engine, String key, Object value) {
        Map<String, Object> m = VALUES.get(engine);
        if (m != null) {
            m.put(key, value);
        }
    }

    public static synchronized Object getValue(long engine, String key) {
        Map<String, Object> m = VALUES.get(engine);
        return m != null ? m.get(key) : null;
    }

    public static void nSetKeyValueLong(long engine, long view, String key, long value) {
        put(engine, key, value);
    }

    public static void nSetKeyValueFloat(long engine, long view, String key, float value) {
        put(engine, key, value);
    }

    public static void nSetKeyValueArrayInt(long engine, long view, String key, int[] value) {
        put(engine, key, value);
    }

    public static void nSetAssetsPath(long engine, String path) {
        put(engine, "assets_path", path);
    }

    public static void nSetLogLevel(int level) {
    }

    public static void nSetResProvider(long engine, ISPResProvider provider) {
        put(engine, "res_provider", provider);
    }

    public static void nSetProviderCallback(long engine, ISPProviderCallback callback) {
        put(engine, "provider_callback", callback);
    }

    public static void nSetTextProvider(long engine, SPTextProvider provider) {
        put(engine, "text_provider", provider);
    }

    public static void nInitGL(long engine) {
    }

    public static void nUninitGL(long engine) {
    }

    /** The texture of the rendered frame; no rendering happens, so none (0). */
    public static int nglRender(long engine) {
        return 0;
    }

    public static void nglDrawToScreen(long engine, int target) {
    }

    public static void nReadPixelToYUV(long engine, byte[] out, int width, int height) {
    }

    public static void nSetVisible(long engine, long view, boolean visible) {
    }

    public static void nSetViewROI(long engine, long view, float left, float top, float width, float height) {
    }

    public static void setViewBlendMode(long engine, long view, int mode) {
        put(engine, "blend_" + view, mode);
    }

    public static void nSetViewResource(long engine, long view, String path, boolean create) {
    }

    public static void nLoadSlideCombo(long engine, long view, String path, boolean create) {
    }

    public static void nLoadDyTextRes(long engine, long view, String path, boolean create) {
    }

    public static void nLoadGlobalFilters(long engine, String path, boolean create) {
    }

    public static void nSetWatermark(long engine, Bitmap bitmap, int position) {
        put(engine, "watermark_position", position);
    }

    public static void nShowWatermark(long engine, boolean show) {
        put(engine, "watermark_show", show);
    }

    /** Reports no video resources: the stand-in reads no combo files. */
    public static void nSlideGetVideoParams(long engine, long view, Object receiver) {
    }

    /** Combo video times are not remapped. */
    public static long nSlideGetVideoTimeStampByKey(long engine, long view, String resId, long timestamp) {
        return timestamp;
    }

    public static void nSlideSetKeyTexDATA(long engine, long view, String resId, int format, int alphaType, int textureId,
                                           byte[] pixels, int width, int height, int rotation, float[] crop) {
    }

    public static void nGLSetVideoTexture(long engine, long view, int textureId, int width, int height, int rotation,
                                          int format, float[] crop) {
    }

    public static void nGLSetVideoDataNv21(long engine, long view, byte[] data, int width, int height) {
    }

    public static void nExchangeImage(long engine, long view, String resId, String path) {
    }

    public static void nExchangeImageData(long engine, long view, String resId, Bitmap bitmap, float[] crop) {
    }

    public static void nExchangeImagePixelData(long engine, long view, String resId, byte[] data, int width, int height,
                                               int rotate, int pixelFormat, int alphaType, float[] crop) {
    }

    public static void nglExchangeImageTexture(long engine, long view, String resId, int textureId, int width, int height,
                                               int rotate, int pixelFormat, int alphaType, float[] crop) {
    }

    public static void nExtraImageData(long engine, long view, Bitmap target) {
    }

    public static void nExtraImagePixelData(long engine, long view, byte[] data, int width, int height, int rotate,
                                            int pixelFormat, float[] crop) {
    }

    public static void nExtraImageTexture(long engine, long view, int textureId, int width, int height, int rotate,
                                          int pixelFormat, float[] crop) {
    }

    public static void nSetKeyParamText(long engine, long view, String key, String name, int intValue, float floatValue,
                                        String stringValue) {
    }

    public static void nSetDyTextStringParam(long engine, long view, int index, String key, String value, String extra) {
    }

    public static void nSetDyTextFloatParam(long engine, long view, int index, String key, float x, float y) {
    }

    public static void nSetFaceInfoByIndex(long engine, long view, String resId, long timestamp, int width, int height,
                                           int count, float[] marks106, float[] marks66, float[] marks3D,
                                           float[] marksIris20, float[] faceRect, float[] euler, float[] transAndScale,
                                           float[] crop) {
    }

    public static void nSetBodyInfoByIndex(long engine, long view, String resId, long timestamp, int width, int height,
                                           int count, float[] scores, float[] coord, float[] crop) {
    }

    private NativeSlideEngine() {
    }
}
