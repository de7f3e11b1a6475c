// Stand-in for the native "lurker" sticker/effect player (a GL renderer): engines are counted handles, nothing is drawn.
package com.cydelor.lurker.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.render.provider.IProviderCallback;
import com.cydelor.render.provider.IResProvider;
import com.cydelor.render.sticker.IStickerLifecycle;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Only nCreateEngine and nCreateView do anything: they return counters that start at 1 and grow by
 * one per call. Every other method ignores its arguments. The setters do nothing, nGetOutputTexId
 * and nRender return 0, nGetRenderSize returns {0, 0}, and nReadPixels returns null.
 */
public final class UFTNativePlayer {
    /**
     * The handle counter is shared by all engines, and nDestroyEngine does not give handles back,
     * so a handle is never handed out twice.
     */
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final java.util.concurrent.atomic.AtomicInteger VIEWS = new java.util.concurrent.atomic.AtomicInteger();

    private UFTNativePlayer() {
    }

    public static void nCompareSrc(long handle, boolean z10) {
    }

    public static int nCreateView(long handle, int i10, int i11) {
        return VIEWS.incrementAndGet();
    }

    public static void nDestroyEngine(long handle) {
    }

    public static void nDrawToScreen(long handle) {
    }

    public static int nGetOutputTexId(long handle) {
        return 0;
    }

    public static int[] nGetRenderSize(long handle) {
        return new int[]{0, 0};
    }

    public static void nInitGL(long handle) {
    }

    public static void nProcFaceInfo(long handle, float[] ints, int faceCount, float[] floats, float[] floats2, float[] floats3,
                                     float[] floats4, float[] floats5, float[] floats6, float[] floats7, long currentTimeMS) {
    }

    public static void procTrackHair(long handle, byte[] bArr, int imgWidth, int imgHeight, float[] floats, long currentTimeMS) {
    }

    public static Bitmap nReadPixels(long handle, int frameIndex) {
        return null;
    }

    public static int nRender(long handle) {
        return 0;
    }

    public static void setBrightNess(long handle, int randomViewId, float a) {
    }

    public static void nSetCurrentTime(long handle, long time) {
    }

    public static void nSetDisplayParams(long handle, String inf, int[] infoStr) {
    }

    public static void nSetLogLevel(long handle, int level) {
    }

    public static void nSetScreenBgColor(long handle, int color) {
    }

    public static void nSetScreenScaleType(long handle, int clipType) {
    }

    public static void nSetSizeParams(long handle, String key1, int width, int height) {
    }

    public static void nSetSrcDATA(long handle, int width, int height, int srcType, byte[] jpegData) {
    }

    public static void nSetSrcTransform(long handle, String inf, float[] matrix) {
    }

    public static void nSetSrcType(long handle, int srcType) {
    }

    public static void nSetViewIntensity(long handle, int randomViewId, float a) {
    }

    public static void nSetViewLife(long handle, int randomViewId, long timestamp1, long timestamp2) {
    }

    public static void nSetViewKeyValueArrayFloat(long handle, int randomViewId, String key, float[] values) {
    }

    public static void nSetViewKeyValueArrayInt(long handle, int randomViewId, String key, int[] values) {
    }

    public static void nSetViewKeyValueImage(long handle, int randomViewId, String key, Bitmap value) {
    }

    public static void nSetViewKeyValueString(long handle, int randomViewId, String key, String value) {
    }

    public static void nSetViewResource(long handle, int randomViewId, String type, boolean a, boolean b) {
    }

    public static void setStkLifecycle(long handle, int randomViewId, IStickerLifecycle kStkLifecycle) {
    }

    public static void setStkPlayPause(long handle, int randomViewId, boolean pp) {
    }

    public static void setStkShowIndex(long handle, int randomViewId, int[][] showIndex) {
    }

    public static void registerHandle(long handle, int type, Context ctx) {
    }

    public static void nShowWatermark(long handle, boolean show) {
    }

    public static void nSwitchView(long handle, int randomViewId, boolean onOff) {
    }

    public static void registerResProvider(long handle, IResProvider provider) {
    }

    public static void nRegisterProviderCallback(long handle, IProviderCallback callback) {
    }

    public static void nUninitGL(long handle) {
    }

    public static void setDispersionPathSet(long handle, int randomViewId, Bitmap bitmap1, Bitmap bitmap2, Bitmap sliceBright, Bitmap sliceDark) {
    }

    public static void setParamAmbience(long handle, int randomViewId, float a1, float a2, float a3, float a4) {
    }

    public static void setParamBackground(long handle, int randomViewId, int a, int b) {
    }

    public static void setParamBlurAlphaMix(long handle, int randomViewId, float a) {
    }

    public static void setParamColorAdjust(long handle, int randomViewId, int l, float v) {
    }

    public static void setParamDistort(long handle, int randomViewId, float distance, float[] rotateXYZ) {
    }

    public static void setParamGlitter(long handle, int randomViewId, float iBrightMode, float iDodge, float iBrightAmount) {
    }

    public static void setParamHalfStretch(long handle, int randomViewId, int b) {
    }

    public static void setParamTransition(long handle, int randomViewId, int l, int l7, float v, float v1, float v2, float v3, float v4, float v5) {
    }

    public static void setParticlePointCtrlParam(long handle, int randomViewId, float maxNum, int density, int push, float vibAngle) {
    }

    public static void setResourceTex(long handle, int randomViewId, int rotation, int flip, int texId, boolean isTempOutput) {
    }

    public static void setParamMakeup(long handle, int randomViewId, int l, float v, String s, boolean b, boolean b1, int l1, int l2, int l3, int l4) {
    }

    public static void setDispersionParam(long handle, int randomViewId, float density, float num, int fernSize, float amplitude, float corner, float angleMix, int firstColor, int secondColor, boolean area) {
    }

    public static void setParamBling(long handle, int randomViewId, float a1, float a2, float a3, float a4, float a5, float a6, float a7, float a8, float a9, float a10) {
    }

    public static void setFilterStrength(long handle, int randomViewId, float a1) {
    }

    public static void setMaskAlpha(long handle, int randomViewId, float a1) {
    }

    public static void setMaskBrush(long handle, int randomViewId, String lastTemp, boolean brushTex) {
    }

    public static long nCreateEngine(Context context, int type) {
        return HANDLES.incrementAndGet();
    }

    public static void nSetAlgoMode(long handle, int mode) {
    }
}
