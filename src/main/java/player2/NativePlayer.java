package player2;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.lurker.player.UFTNativePlayer;
import com.cydelor.render.provider.IProviderCallback;
import com.cydelor.render.provider.IResProvider;
import com.cydelor.render.sticker.IStickerLifecycle;

/**
 * 原始 native 接口 1:1 复刻版本
 */
public final class NativePlayer {
    /**
     * Zero means no native engine; destroy sets it back to zero, and the other methods forward it
     * without checking.
     */
    public long handle;

    /**
     * Thin forwarder to the native player; every method below passes the current handle as the
     * first argument.
     */
    public final void compareSrc(boolean z10) { UFTNativePlayer.nCompareSrc(this.handle, z10); }

    public final int createView(int i10, int i11) { return UFTNativePlayer.nCreateView(this.handle, i10, i11); }

    public final void destroy() {
        // Makes destroy idempotent: a second call sees zero and does nothing, so the native engine
        // is freed only once.
        if (this.handle != 0) {
            UFTNativePlayer.nDestroyEngine(this.handle);
            this.handle = 0L;
        }
    }

    public final void drawToScreen() { UFTNativePlayer.nDrawToScreen(this.handle); }

    public final int getOutputTexId() { return UFTNativePlayer.nGetOutputTexId(this.handle); }

    public final int[] getRenderSize() {return UFTNativePlayer.nGetRenderSize(this.handle);}

    public final void initGl() { UFTNativePlayer.nInitGL(this.handle);}

    public final void procFaceInfo(int[] ints, int faceCount, float[] floats, float[] floats2, float[] floats3,
                                    float[] floats4, float[] floats5, float[] floats6, long currentTimeMS, float[] floats7) {
        // The Java parameter order differs from the native call: currentTimeMS comes before
        // floats7 here but is passed last.
        UFTNativePlayer.nProcFaceInfo(this.handle, ints, faceCount, floats, floats2, floats3, floats4, floats5, floats6, floats7, currentTimeMS);
    }

    public final void procTrackHair(byte[] bArr, int imgWidth, int imgHeight, float[] floats, long currentTimeMS) {
        UFTNativePlayer.procTrackHair(this.handle, bArr, imgWidth, imgHeight, floats, currentTimeMS);
    }

    public final Bitmap readPixels(int frameIndex) {return UFTNativePlayer.nReadPixels(this.handle, frameIndex);}
    public final int render() { return UFTNativePlayer.nRender(this.handle); }
    public final void setAlgoMode(int mode) { UFTNativePlayer.nSetAlgoMode(this.handle, mode); }

    public final void setBrightness(int randomViewId, float a) {UFTNativePlayer.setBrightNess(this.handle, randomViewId, a);}
    public final void setCurrentTime(long time) {UFTNativePlayer.nSetCurrentTime(this.handle, time);}
    public final void setDisplayParams(String inf, int[] infoStr) {UFTNativePlayer.nSetDisplayParams(this.handle, inf, infoStr);}
    public final void setLogLevel(int level) {UFTNativePlayer.nSetLogLevel(this.handle, level);}
    public final void setScreenBgColor(int color) {UFTNativePlayer.nSetScreenBgColor(this.handle, color);}
    public final void setScreenScaleType(int clipType) {UFTNativePlayer.nSetScreenScaleType(this.handle, clipType);}
    public final void setSizeParams(int width, int height) {

        // The same size is applied to both the preview and the record targets, so they can never
        // differ through this method.
        UFTNativePlayer.nSetSizeParams(this.handle, "size_preview", width, height);
        UFTNativePlayer.nSetSizeParams(this.handle, "size_record", width, height);
    }
    public final void setSrcData(int width, int height, int srcType, byte[] jpegData) {
        UFTNativePlayer.nSetSrcDATA(this.handle, width, height, srcType, jpegData);
    }
    public final void setSrcTransform(String inf, float[] matrix) {UFTNativePlayer.nSetSrcTransform(this.handle, inf, matrix);}
    public final void setSrcType(int srcType) {UFTNativePlayer.nSetSrcType(this.handle, srcType);}
    public final void setViewIntensity(int randomViewId, float a) {UFTNativePlayer.nSetViewIntensity(this.handle, randomViewId, a);}
    public final void setViewLife(int randomViewId, long timestamp1, long timestamp2) {UFTNativePlayer.nSetViewLife(this.handle, randomViewId, timestamp1, timestamp2);}
    public final void setViewKeyValueArrayFloat(int randomViewId, String key, float[] values) {UFTNativePlayer.nSetViewKeyValueArrayFloat(this.handle, randomViewId, key, values);}
    public final void setViewKeyValueArrayInt(int randomViewId, String key, int[] values) {UFTNativePlayer.nSetViewKeyValueArrayInt(this.handle, randomViewId, key, values);}
    public final void setViewKeyValueImage(int randomViewId,String key,Bitmap value){UFTNativePlayer.nSetViewKeyValueImage(this.handle, randomViewId, key, value);}
    public final void setViewKeyValueString(int randomViewId, String key, String value) {UFTNativePlayer.nSetViewKeyValueString(this.handle, randomViewId, key, value);}
    public final void setViewResource(int randomViewId, String type, boolean a, boolean b) {UFTNativePlayer.nSetViewResource(this.handle, randomViewId, type, a, b);}
    public final void setStkLifecycle(int randomViewId, IStickerLifecycle kStkLifecycle) {UFTNativePlayer.setStkLifecycle(this.handle, randomViewId, kStkLifecycle);}
    public final void setStkPlayPause(int randomViewId, boolean pp) {UFTNativePlayer.setStkPlayPause(this.handle, randomViewId, pp);}
    public final void setStkShowIndex(int randomViewId, int[][] showIndex) {UFTNativePlayer.setStkShowIndex(this.handle, randomViewId, showIndex);}
    public final void registerHandle(int type, Context ctx) {UFTNativePlayer.registerHandle(this.handle, type, ctx);}
    public final void showWatermark(boolean show) {UFTNativePlayer.nShowWatermark(this.handle, show);}
    public final void switchView(int randomViewId, boolean onOff) {UFTNativePlayer.nSwitchView(this.handle, randomViewId, onOff);}
    public final void registerResProvider(IResProvider provider) {UFTNativePlayer.registerResProvider(this.handle, provider);}
    public final void registerProviderCallback(IProviderCallback callback) {UFTNativePlayer.nRegisterProviderCallback(this.handle, callback);}
    public final void uninitGl() {UFTNativePlayer.nUninitGL(this.handle);}
    public final void setDispersionPathSet(int randomViewId, Bitmap bitmap1, Bitmap bitmap2, Bitmap sliceBright, Bitmap sliceDark) {
        UFTNativePlayer.setDispersionPathSet(handle, randomViewId, bitmap1, bitmap2, sliceBright, sliceDark);
    }
    public final void setParamAmbience(int randomViewId, float a1, float a2, float a3, float a4) {
        UFTNativePlayer.setParamAmbience(this.handle, randomViewId, a1, a2, a3, a4);
    }
    public final void setParamBackground(int randomViewId, int a, int b) {
        UFTNativePlayer.setParamBackground(this.handle, randomViewId, a, b);
    }
    public final void setParamBlurAlphaMix(int randomViewId, float a) {
        UFTNativePlayer.setParamBlurAlphaMix(this.handle, randomViewId, a);
    }
    public final void setParamColorAdjust(int randomViewId, int l, float v) {
        UFTNativePlayer.setParamColorAdjust(this.handle, randomViewId, l, v);
    }
    public final void setParamDistort(int randomViewId, float distance, float[] rotateXYZ) {
        UFTNativePlayer.setParamDistort(this.handle, randomViewId, distance, rotateXYZ);
    }
    public final void setParamGlitter(int randomViewId, float iBrightMode, float iDodge, float iBrightAmount) {
        UFTNativePlayer.setParamGlitter(this.handle, randomViewId, iBrightMode, iDodge, iBrightAmount);
    }
    public final void setParamHalfStretch(int randomViewId, int b) {
        UFTNativePlayer.setParamHalfStretch(this.handle, randomViewId, b);
    }
    public final void setParamTransition(int randomViewId, int l, int l7, float v, float v1, float v2, float v3, float v4, float v5) {
        UFTNativePlayer.setParamTransition(this.handle, randomViewId, l, l7, v, v1, v2, v3, v4, v5);
    }

    public final void setParticlePointCtrlParam(int randomViewId, float maxNum, int density, int push, float vibAngle) {
        UFTNativePlayer.setParticlePointCtrlParam(handle,  randomViewId, maxNum, density, push, vibAngle);
    }
    public final void setResourceTex(int randomViewId, int rotation, int flip, int texId, boolean isTempOutput) {
        UFTNativePlayer.setResourceTex(this.handle, randomViewId, rotation, flip, texId, isTempOutput);
    }
    public final void setParamMakeup(int randomViewId, int l, float v, String s, boolean b, boolean b1,int l1,int l2,int l3,int l4) {
        UFTNativePlayer.setParamMakeup(this.handle,  randomViewId,  l,  v,  s,  b,  b1, l1, l2, l3, l4);
    }

    public final void setDispersionParam(int randomViewId, float density, float num, int fernSize,float amplitude,float corner, float angleMix,int firstColor,int secondColor,boolean area) {
        UFTNativePlayer.setDispersionParam(this.handle,  randomViewId,  density,  num,  fernSize, amplitude,corner,angleMix, firstColor, secondColor, area);
    }
    public final void setParamBling(int randomViewId, float a1,float a2,float a3,float a4,float a5,float a6,float a7,float a8,float a9,float a10) {
        UFTNativePlayer.setParamBling(this.handle,  randomViewId,  a1,  a2,  a3, a4,a5,a6, a7, a8, a9, a10);
    }
    public final void setFilterStrength(int randomViewId, float a1) {
        UFTNativePlayer.setFilterStrength(this.handle,  randomViewId,  a1);
    }

    public final void setMaskAlpha(int randomViewId, float a1) {
        UFTNativePlayer.setMaskAlpha(this.handle,  randomViewId,  a1);
    }
    public final void setMaskBrush(int randomViewId, String lastTemp, boolean brushTex) {
        UFTNativePlayer.setMaskBrush(this.handle,  randomViewId,  lastTemp, brushTex);
    }

    public NativePlayer(Context ct) {
        // The engine is created in the constructor; the handle stays valid until destroy.
        this.handle = UFTNativePlayer.nCreateEngine(ct, 3);
    }
}
