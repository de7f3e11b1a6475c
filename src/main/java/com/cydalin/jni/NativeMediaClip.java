/*
 * Wraps a clip that lives in a native editing engine: the object holds only a handle, and nearly
 * every method forwards getNativeRef() plus its arguments to a native method, so no clip state is
 * kept in Java. setMultiKeyFrameInfoList sorts mixed key frames into groups by type code and sends
 * one native call per non-empty group. Algorithm events reach the static onPreAlgorithmCallback,
 * which fans them out to weakly held listeners in one static list shared by every instance and
 * registered through setCallBack and removeCallback. getBeatTrackingData thins the raw beat list
 * from native before returning it.
 */
package com.cydalin.jni;

import app.log.LogDispatcher;

import android.graphics.Bitmap;

import com.cydalin.jni.alg.HighLight;
import com.cydalin.jni.alg.ObjectTrackingNode;
import com.cydalin.mid.base.ChromaKeyInfo;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.TimeRange;

import app.core.ListUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class NativeMediaClip extends NativeClip {
    /**
     * The only final algorithm code; the codes below are plain public static fields, so assigning
     * to one changes the value every reader of that field sees.
     */
    public static final int ALG_TYPE_OBJECT_TRACK = 3;

    /**
     * Algorithm type codes for the algType parameter of setAlgorithm, setAlgorithmRange,
     * stopAlgorithm and the listener callback.
     */
    public static int ALG_TYPE_UNKONWN = -1;
    public static int ALG_TYPE_DENOISE = 1;
    public static int ALG_TYPE_VOICE_CHANGE = 2;
    public static int ALG_TYPE_BEAT_TRACKING = 0;

    /**
     * Values for the msg argument of onAlgorithmCallback: 0 progress, 1 state, 2 result.
     */
    public static int MSG_STATE = 1;
    public static int MSG_PROGRESS = 0;
    public static int MSG_RESULT = 2;

    /**
     * State codes carried in the data argument; ERROR is derived as CANCEL + 1, so FINISH is 0,
     * CANCEL 1 and ERROR 2.
     */
    public static int MSG_STATE_DATA_CANCEL = 1;
    public static int MSG_STATE_DATA_ERROR = MSG_STATE_DATA_CANCEL + 1;
    public static int MSG_STATE_DATA_FINISH = 0;
    /**
     * Static, so all clips share it; stays null until the first setCallBack and holds weak
     * references, so a listener nothing else keeps alive is not held here and its cleared entry is
     * dropped during the next dispatch.
     */
    private static ArrayList<WeakReference<INativeMediaClip>> mListeners;

    /**
     * Because the listener list is static, a listener registered on one clip receives callbacks
     * for every clip; the ref argument tells which clip sent the event.
     */
    public interface INativeMediaClip {
        void onAlgorithmCallback(long ref, int algType, int msg, long data);
    }

    /**
     * Source-only annotation marking int parameters that take these values; each is derived from
     * the one before, giving NONE 0, START 1, PAUSE 2, STOP 3, FINISHED 4.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HumanSegStatus {
        int NONE = 0;//空闲状态
        int START = NONE + 1;//开始
        int PAUSE = START + 1;//暂停
        int STOP = PAUSE + 1;//关闭
        int FINISHED = STOP + 1;//完成
    }

    /**
     * Native entry points take the clip handle as their first argument; the public wrappers
     * further down supply it from getNativeRef().
     */
    public native void nativeSetAlgorithmRange(long ref, int algType, TimeRange range);

    /**
     * Static so that doSetChromaKeyInfo can drive it with a raw handle and no instance.
     */
    private static native void nativeSetAlgorithm(long ref, int algType);

    private static native void nativeSetAlgorithmChromaKeyParams(long ref, ChromaKeyInfo info);

    private static native void nativeStopAlgorithm(long ref, int algType);

    public native HighLight.HighLightResult[] nativeStartHighLightAlg(long ref, HighLight.HighLightParams params);

    /**
     * Synchronous form that returns the tracking nodes directly; the async form below returns
     * nothing, and its results are read through nativeGetObjectTrackResult.
     */
    public native ObjectTrackingNode[] nativeStartObjectTrack(long ref, RectF bbox, long startPts, long duration);

    public native void nativeStartObjectTrackAsync(long ref, RectF bbox, long startPts, long duration);

    public native ObjectTrackingNode[] nativeGetObjectTrackResult(long ref);

    public native void nativeStopObjectTrack(long ref);

    public native void nativeCancelHighLightAlg(long ref);

    private native void nativeSetIntelligentHumanSegStatus(long ref, int status);

    public native void nativeSetCropRect(long ref, RectF rect);

    public native String nativeGetFileName(long ref);

    public native int nativeGetFileType(long ref);

    public static native boolean nativeGetMirrorEnable(long ref);

    public static native boolean nativeSetMirrorEnable(long ref, boolean enable);

    public static native boolean nativeGetFlipUpEnable(long ref);

    public static native void nativeSetFlipUp(long ref, boolean enable);

    public native RectF nativeGetCropRect(long ref);

    public native void nativeSetAutoWhiteTint(long ref, double tint);

    public native double nativeGetAutoWhiteTint(long ref);

    public native void nativeSetAutoWhiteBalance(long ref, boolean isAutoWhiteBalance);

    public native boolean nativeGetAutoWhiteBalance(long ref);

    public native void nativeSetAutoWhiteTemperature(long ref, double value);

    public native double nativeGetAutoWhiteTemperature(long ref);

    public native double nativeGetColorBrightness(long ref);

    public native void nativeSetColorBrightness(long ref, double value);

    public native double nativeGetColorConstrast(long ref);

    public native void nativeSetColorConstrast(long ref, double contrast);

    public native double nativeGetColorExposure(long ref);

    public native void nativeSetColorExposure(long ref, double exposure);

    public native double nativeGetColorSaturation(long ref);

    public native void nativeSetColorSaturation(long ref, double saturation);

    public native double nativeGetColorVibrance(long ref);

    public native void nativeSetColorVibrance(long ref, double vibrance);

    public static native void nativeSetVariableSpeed(long ref, TreeMap<Double, Double> speedTimeLine);

    public native Rational nativeGetSpeed(long ref);

    public native int nativeGetFadeInRange(long ref);

    public native void nativeSetFadeInRange(long ref, int duration);

    public native int nativeGetFadeOutRange(long ref);

    public native void nativeSetFadeOutRange(long ref, int duration);

    public native boolean nativeGetColorEnabled(long ref);

    public native void nativeSetColorEnabled(long ref, boolean enabled);

    public native double nativeGetAdjustColorVignette(long ref);

    public native void nativeSetAdjustColorVignette(long ref, double vignette);

    public native boolean nativeGetVideoEnable(long ref);

    public native void nativeSetVideoEnable(long ref, boolean enabled);

    public native long nativeAddAdditionalEffect(long ref, String effectName);

    public native long nativeAddAdditionalEffectFromCube(long ref, String effectName);

    public native long nativeRemoveAdditionalEffect(long ref, long handleID);

    public native void nativeSetVolume(long ref, double volume);

    public native boolean nativeGetVolumeEnable(long ref);

    public native void nativeSetVolumeEnable(long ref, boolean out);

    public native double nativeGetVolume(long ref);

    public native boolean nativeIsMute(long ref);

    public static native void nativeSetMute(long ref, boolean isMute);

    public native boolean nativeGetAudioEnable(long ref);

    public native void nativeSetAudioEnable(long ref, boolean isEnable);

    /**
     * Reverse travels as an int; setReverse sends 1 or 0 and getReverse reads any value above zero
     * as true.
     */
    public native void nativeSetReverse(long ref, int bReverse);

    public native int nativeGetReverse(long ref);

    public native int nativeGetVideoBitRate(long ref);

    public static native void nativeSetSpeed(long ref, Rational speed);

    public native void nativeSetFilter(long ref, String filter);

    public native void nativeSetFilterValue(long ref, int value);

    public native int nativeGetFilterValue(long ref);

    public native Size nativeGetVideoSize(long ref);

    public native void nativeSetRoiBlur(long ref, double value);

    public native double nativeGetRoiBlur(long ref);

    public static native int nativeSetDenoiseEnable(long ref, boolean open);

    public native boolean nativeGetDenoiseEnable(long ref);

    public native void nativeSetDenoiseLevel(long ref, int value);

    public native int nativeGetDenoiseLevel(long ref);

    /**
     * addValueRef is passed through untouched alongside the filter-value key frames.
     */
    private native void nativeSetFilterValueKeyFrameInfoList(long ref, long addValueRef, List<MultiKeyFrameInfo> keyFrameInfoList);

    private native void nativeSetAlphaKeyFrameInfoList(long ref, List<MultiKeyFrameInfo> keyFrameInfoList);

    private native void nativeSetAdjustKeyFrameInfoList(long ref, List<MultiKeyFrameInfo> keyFrameInfoList);

    private native void nativeSetAdjustNewKeyFrameInfoList(long ref, List<MultiKeyFrameInfo> keyFrameInfoList);

    private native void nativeSetAudioKeyFrameInfoList(long ref, List<MultiKeyFrameInfo> keyFrameInfoList);

    private native void nativeSetAdjustVignetteKeyFrame(long ref, double offset, double vignette);

    /**
     * Returns beat data keyed by integer; getBeatTrackingData reads key 0 and adds key 3.
     */
    private native HashMap<Integer, List<Float>> nativeGetBeatTrackingData(long ref);

    /**
     * Wraps an existing native handle; NativeClip keeps it and getNativeRef() returns it.
     */
    public NativeMediaClip(long nativeRef) {
        super(nativeRef);
    }

    /**
     * A null list returns at once with no native call. Each key frame's types are read one by one,
     * and a copy of the frame goes into the group for each type: 0 alpha, 1 filter value, 2
     * adjust, 4 new adjust, 3 audio volume; other codes are ignored. A frame with types {0, 3} is
     * copied into both the alpha and the volume group, which gives two native calls.
     */
    public void setMultiKeyFrameInfoList(List<MultiKeyFrameInfo> keyFrameInfoList, long addValueRef) {
        if (keyFrameInfoList == null) {
            return;
        }
        List<MultiKeyFrameInfo> alphaKeyFrameInfoList = null;
        List<MultiKeyFrameInfo> addValueKeyFrameList = null;
        List<MultiKeyFrameInfo> adjustKeyFrameInfoList = null;
        List<MultiKeyFrameInfo> adjustNewKeyFrameInfoList = null;
        List<MultiKeyFrameInfo> volumKeyFrameInfoList = null;
        // copy() is stored in each group, so the groups never hold the caller's own objects, and a
        // frame listed under two types gets two separate copies.
        for (MultiKeyFrameInfo keyFrameInfo : keyFrameInfoList) {
            for (int type : keyFrameInfo.getTypes()) {
                switch (type) {
                    case 0://透明度关键帧
                        if (alphaKeyFrameInfoList == null) {
                            alphaKeyFrameInfoList = new ArrayList<>();
                        }
                        alphaKeyFrameInfoList.add(keyFrameInfo.copy());
                        break;
                    case 1:
                        if (addValueKeyFrameList == null) {
                            addValueKeyFrameList = new ArrayList<>();
                        }
                        addValueKeyFrameList.add(keyFrameInfo.copy());
                        break;
                    case 2:
                        if (adjustKeyFrameInfoList == null) {
                            adjustKeyFrameInfoList = new ArrayList<>();
                        }
                        adjustKeyFrameInfoList.add(keyFrameInfo.copy());
                        break;
                    case 4:
                        if (adjustNewKeyFrameInfoList == null) {
                            adjustNewKeyFrameInfoList = new ArrayList<>();
                        }
                        adjustNewKeyFrameInfoList.add(keyFrameInfo.copy());
                        break;
                    case 3:
                        if (volumKeyFrameInfoList == null) {
                            volumKeyFrameInfoList = new ArrayList<>();
                        }
                        volumKeyFrameInfoList.add(keyFrameInfo.copy());
                        break;
                }
            }
        }
        // A group stays null unless a frame carried its type, so an empty input list or one with
        // only unknown codes makes no native call. Groups are sent in a fixed order: alpha, filter
        // value, adjust, new adjust, audio.
        if (alphaKeyFrameInfoList != null) {
            nativeSetAlphaKeyFrameInfoList(getNativeRef(), alphaKeyFrameInfoList);
        }
        if (addValueKeyFrameList != null) {
            nativeSetFilterValueKeyFrameInfoList(getNativeRef(), addValueRef, addValueKeyFrameList);
        }
        if (adjustKeyFrameInfoList != null) {
            nativeSetAdjustKeyFrameInfoList(getNativeRef(), adjustKeyFrameInfoList);
        }
        if (adjustNewKeyFrameInfoList != null) {
            nativeSetAdjustNewKeyFrameInfoList(getNativeRef(), adjustNewKeyFrameInfoList);
        }
        if (volumKeyFrameInfoList != null) {
            nativeSetAudioKeyFrameInfoList(getNativeRef(), volumKeyFrameInfoList);
        }
    }

    /**
     * Unlike setMultiKeyFrameInfoList, these direct setters pass the list on as given, with no
     * null check, type filtering or copying.
     */
    public void setAlphaKeyFrameInfoList(List<MultiKeyFrameInfo> keyFrameInfoList) {
        nativeSetAlphaKeyFrameInfoList(getNativeRef(), keyFrameInfoList);
    }

    public void setFilterValueKeyFrameInfoList(long addValueRef, List<MultiKeyFrameInfo> keyFrameInfoList) {
        nativeSetFilterValueKeyFrameInfoList(getNativeRef(), addValueRef, keyFrameInfoList);
    }

    public void setAdjustKeyFrameList(List<MultiKeyFrameInfo> keyFrameInfoList) {
        nativeSetAdjustKeyFrameInfoList(getNativeRef(), keyFrameInfoList);
    }

    public void setAudioVolumKeyFrameList(List<MultiKeyFrameInfo> keyFrameInfoList) {
        nativeSetAudioKeyFrameInfoList(getNativeRef(), keyFrameInfoList);
    }

    public void setAdjustVignetteKeyFrame(double offset, double vignette) {
        nativeSetAdjustVignetteKeyFrame(getNativeRef(), offset, vignette);
    }

    public void setAlgorithmRange(int algType, TimeRange range) {
        nativeSetAlgorithmRange(getNativeRef(), algType, range);
    }

    /**
     * Passes the type code only; range and chroma-key parameters are set through their own calls.
     */
    public void setAlgorithm(int type) {
        nativeSetAlgorithm(getNativeRef(), type);
    }

    // The float arguments are not passed on to the native layer.
    public void setAlgorithm(int type, float first, float second, float third) {
        nativeSetAlgorithm(getNativeRef(), type);
    }

    public void setAlgorithmChromaKeyParams(ChromaKeyInfo info) {
        nativeSetAlgorithmChromaKeyParams(getNativeRef(), info);
    }

    public void stopAlgorithm(int type) {
        nativeStopAlgorithm(getNativeRef(), type);
    }

    /**
     * Takes a HumanSegStatus value (0 to 4).
     */
    public void SetIntelligentHumanSegStatus(@HumanSegStatus int status) {
        nativeSetIntelligentHumanSegStatus(getNativeRef(), status);
    }

    /**
     * Starts tracking the given box from startPts for duration and returns without results; read
     * them through GetObjectTrackResult and end with StopObjectTrack.
     */
    public void StartObjectTrackAsync(RectF bbox, long startPts, long duration) {
        nativeStartObjectTrackAsync(getNativeRef(), bbox, startPts, duration);
    }

    public ObjectTrackingNode[] GetObjectTrackResult() {
        return nativeGetObjectTrackResult(getNativeRef());
    }

    public void StopObjectTrack() {
        nativeStopObjectTrack(getNativeRef());
    }

    /**
     * A null rect makes no native call, so the crop already set on the clip is left as it was.
     */
    public void setCropRect(RectF rect) {
        if (rect == null) {
            return;
        }

        nativeSetCropRect(getNativeRef(), rect);
    }

    public String getFileName() {
        return nativeGetFileName(getNativeRef());
    }

    public int getFileType() {
        return nativeGetFileType(getNativeRef());
    }

    public boolean getMirrorEnable() {
        return nativeGetMirrorEnable(getNativeRef());
    }

    /**
     * The boolean that nativeSetMirrorEnable returns is discarded here.
     */
    public void setMirrorEnable(boolean enable) {
        nativeSetMirrorEnable(getNativeRef(), enable);
    }

    public boolean getFlipUpEnable() {
        return nativeGetFlipUpEnable(getNativeRef());
    }

    public void setFlipUp(boolean enable) {
        nativeSetFlipUp(getNativeRef(), enable);
    }

    public RectF getCropRect() {
        return nativeGetCropRect(getNativeRef());
    }

    public void setAutoWhiteTint(double tint) {
        nativeSetAutoWhiteTint(getNativeRef(), tint);
    }

    public double getAutoWhiteTint() {
        return nativeGetAutoWhiteTint(getNativeRef());
    }

    public void setAutoWhiteBalance(boolean isAutoWhiteBalance) {
        nativeSetAutoWhiteBalance(getNativeRef(), isAutoWhiteBalance);
    }

    public boolean getAutoWhiteBalance() {
        return nativeGetAutoWhiteBalance(getNativeRef());
    }

    public void setAutoWhiteTemperature(double value) {
        nativeSetAutoWhiteTemperature(getNativeRef(), value);
    }

    public double getAutoWhiteTemperature() {
        return nativeGetAutoWhiteTemperature(getNativeRef());
    }

    public double getColorBrightness() {
        return nativeGetColorBrightness(getNativeRef());
    }

    public void setColorBrightness(double value) {
        nativeSetColorBrightness(getNativeRef(), value);
    }

    public double getColorConstrast() {
        return nativeGetColorConstrast(getNativeRef());
    }

    public void setColorConstrast(double value) {
        nativeSetColorConstrast(getNativeRef(), value);
    }

    public double getColorExposure() {
        return nativeGetColorExposure(getNativeRef());
    }

    public void setColorExposure(double value) {
        nativeSetColorExposure(getNativeRef(), value);
    }

    public double getColorSaturation() {
        return nativeGetColorSaturation(getNativeRef());
    }

    public void setColorSaturation(double value) {
        nativeSetColorSaturation(getNativeRef(), value);
    }

    public double getColorVibrance() {
        return nativeGetColorVibrance(getNativeRef());
    }

    public void setColorVibrance(double value) {
        nativeSetColorVibrance(getNativeRef(), value);
    }

    public Rational getSpeed() {
        return nativeGetSpeed(getNativeRef());
    }

    public int getFadeInRange() {
        return nativeGetFadeInRange(getNativeRef());
    }

    public void setFadeInRange(int value) {
        nativeSetFadeInRange(getNativeRef(), value);
    }

    public int getFadeOutRange() {
        return nativeGetFadeOutRange(getNativeRef());
    }

    public void setFadeOutRange(int value) {
        nativeSetFadeOutRange(getNativeRef(), value);
    }

    public boolean getColorEnabled() {
        return nativeGetColorEnabled(getNativeRef());
    }

    public void setColorEnabled(boolean isOpen) {
        nativeSetColorEnabled(getNativeRef(), isOpen);
    }

    public double getVignette() {
        return nativeGetAdjustColorVignette(getNativeRef());
    }

    public void setVignette(double vignette) {
        nativeSetAdjustColorVignette(getNativeRef(), vignette);
    }

    public boolean getVideoEnable() {
        return nativeGetVideoEnable(getNativeRef());
    }

    public void setVideoEnable(boolean isEnable) {
        nativeSetVideoEnable(getNativeRef(), isEnable);
    }

    /**
     * Returns the handle the native layer assigns to the added effect; pass that same value to
     * removeAdditionalEffect.
     */
    public long addAdditionalEffect(String effectName) {
        return nativeAddAdditionalEffect(getNativeRef(), effectName);
    }

    public void removeAdditionalEffect(long handleID) {
        nativeRemoveAdditionalEffect(getNativeRef(), handleID);
    }

    public void setVolume(double volume) {
        nativeSetVolume(getNativeRef(), volume);
    }

    public boolean getVolumeEnable() {
        return nativeGetVolumeEnable(getNativeRef());
    }

    public void setVolumeEnable(boolean isEable) {
        nativeSetVolumeEnable(getNativeRef(), isEable);
    }

    public double getVolume() {
        return nativeGetVolume(getNativeRef());
    }

    public boolean isMute() {
        return nativeIsMute(getNativeRef());
    }

    public void setMute(boolean isMute) {
        nativeSetMute(getNativeRef(), isMute);
    }

    public boolean getAudioEnable() {
        return nativeGetAudioEnable(getNativeRef());
    }

    public void setAudioEnable(boolean isEnable) {
        nativeSetAudioEnable(getNativeRef(), isEnable);
    }

    /**
     * Any native value above zero counts as reversed; for example 1 gives true, while 0 or -1
     * gives false.
     */
    public boolean getReverse() {
        return nativeGetReverse(getNativeRef()) > 0;
    }

    public void setReverse(boolean bReverse) {
        nativeSetReverse(getNativeRef(), bReverse ? 1 : 0);
    }

    public int getVideoBitRate() {
        return nativeGetVideoBitRate(getNativeRef());
    }

    public void setFilter(String ucsFilterName) {
        nativeSetFilter(getNativeRef(), ucsFilterName);
    }

    public void setFilterValue(int intensity) {
        nativeSetFilterValue(getNativeRef(), intensity);
    }

    public int getFilterValue() {
        return nativeGetFilterValue(getNativeRef());
    }

    public Size getVideoSize() {
        return nativeGetVideoSize(getNativeRef());
    }

    public void setRoiBlur(double blur) {
        nativeSetRoiBlur(getNativeRef(), blur);
    }

    public double getRoiBlur() {
        return nativeGetRoiBlur(getNativeRef());
    }

    /**
     * Returns the native int result as is, unlike most setters here, which return nothing.
     */
    public int setDenoiseEnable(boolean open) {
        return nativeSetDenoiseEnable(getNativeRef(), open);
    }

    public boolean getDenoiseEnable() {
        return nativeGetDenoiseEnable(getNativeRef());
    }

    public void setDenoiseLevel(int value) {
        nativeSetDenoiseLevel(getNativeRef(), value);
    }

    /**
     * Static and keyed by a raw handle, so it works without an instance. With a non-null info
     * whose strength is above zero it first selects algorithm type 8 and then sends the
     * parameters, in that order; a null info or strength of zero or below stops algorithm type 8
     * instead, for example strength 0 gives a stop.
     */
    public static void doSetChromaKeyInfo(long nativeRef, ChromaKeyInfo info) {
        if (info != null && info.strength > 0) {
            NativeMediaClip.nativeSetAlgorithm(nativeRef, 8);
            NativeMediaClip.nativeSetAlgorithmChromaKeyParams(nativeRef, info);
        } else {
            NativeMediaClip.nativeStopAlgorithm(nativeRef, 8);
        }
    }

    public int getDenoiseLevel() {
        return nativeGetDenoiseLevel(getNativeRef());
    }

    /**
     * Forwards the clip handle and progress value to the MediaPlayerControlThread singleton.
     */
    private static void HumanSegProgressCallback(long clipRef, int progress) {
        MediaPlayerControlThread.getInstance().onHumanSegProgress(clipRef, progress);
    }

    /**
     * Logs each event, then calls every live listener in the shared list with the same arguments.
     * The walk goes from the end so that removing entry i does not shift entries still to be
     * visited; with [A, cleared, B], B is called, the cleared entry is removed, then A is called.
     * Listeners therefore run in reverse order of registration, and null references are removed
     * like cleared ones.
     */
    public static void onPreAlgorithmCallback(long clipRef, int algType, int msg, long data) {
        LogDispatcher.debug("NativeMediaClip", "ref: " + clipRef + " algType: " + algType + " msg: " + msg + " data: " + data);
        if (mListeners != null && !mListeners.isEmpty()) {
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                WeakReference<INativeMediaClip> weakReference = mListeners.get(i);
                // The referent is read once and held for the callback, so it cannot be cleared
                // between the check and the call.
                INativeMediaClip listener = weakReference != null ? weakReference.get() : null;
                if (listener != null) {
                    listener.onAlgorithmCallback(clipRef, algType, msg, data);
                } else {
                    mListeners.remove(i);
                }
            }
        }
    }

    /**
     * Returns the map from native after changing it in place. From the list under key 0 it keeps
     * every fourth value, starting at index 0: after a kept element the next pass adds 2 to i and
     * the loop adds 1 more, so indexes 0, 4, 8 are kept. Ten values give three. The result is put
     * under key 3 and replaces any entry there; if key 0 is missing, key 3 gets an empty list.
     */
    public HashMap<Integer, List<Float>> getBeatTrackingData() {
        HashMap<Integer, List<Float>> beatTrackResult = nativeGetBeatTrackingData(getNativeRef());
        List<Float> beatTrackList = new ArrayList<>();
        List<Float> temp = beatTrackResult.get(0);
        if (temp != null) {
            boolean skipTimeValue = false;
            for (int i = 0; i < temp.size(); i++) {
                if (skipTimeValue) {
                    skipTimeValue = false;
                    i += 2;
                } else {
                    skipTimeValue = true;
                    beatTrackList.add(temp.get(i));
                }
            }
        }
        beatTrackResult.put(3, beatTrackList);
        return beatTrackResult;
    }

    /**
     * Adds the listener to the list shared by all clips, not only this one. A null listener is
     * ignored, and the list is created on first use.
     */
    public void setCallBack(INativeMediaClip listener) {
        if (listener == null) {
            return;
        }

        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }

        // The listener is added only when indexOfListener reports it below zero. Otherwise it is
        // not added a second time.
        int index = indexOfListener(listener);
        if (index < 0) {
            mListeners.add(new WeakReference<INativeMediaClip>(listener));
        }
    }

    /**
     * Removes the entry at the index indexOfListener returns. Does nothing for a null listener
     * or when the list was never created or is empty.
     */
    public void removeCallback(INativeMediaClip listener) {
        if (mListeners == null || mListeners.isEmpty() || listener == null) {
            return;
        }

        int index = indexOfListener(listener);
        // At most one entry matches, since setCallBack never adds a listener twice, so only that
        // one entry is removed.
        if (index >= 0 && index < mListeners.size()) {
            mListeners.remove(index);
        }
    }

    /**
     * Compares by identity (==), not equals, and returns the first match. A cleared entry yields
     * null and can never match a non-null listener. mListeners must already exist: setCallBack
     * creates it before calling this, and removeCallback returns early when it is null.
     */
    private static int indexOfListener(INativeMediaClip listener) {
        for (int i = 0; i < mListeners.size(); i++) {
            if (mListeners.get(i).get() == listener) return i;
        }
        return -1;
    }

    /**
     * Hands this clip's handle, the int timestamp and the target size to NativeNLEFrameExtractor
     * and returns its bitmap unchanged.
     */
    public Bitmap getBitmapFromFrame(int pts, int width, int height) {
        return NativeNLEFrameExtractor.extractFrame(getNativeRef(), pts, width, height);
    }
}
