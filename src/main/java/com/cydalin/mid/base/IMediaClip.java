/*
 * Declares the property contract for a media clip as getter and setter methods, each tagged with
 * DiffPropertyAccessor to give a property name and whether the method reads (Get) or writes (Set)
 * it. A getter and its setter are linked by the same name string, which often differs from the
 * Java method names. Where an index is given, both halves carry the same value. The properties
 * cover the decode algorithm, colour and image adjustments, speed and reverse, audio level and
 * fades, mask geometry and several key-frame lists. The interface holds no state, so storage and
 * any checks on values belong to implementations.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.diff.annotation.AccessorType;
import com.cydalin.mid.diff.annotation.DiffBean;
import com.cydalin.mid.diff.annotation.DiffIgnore;
import com.cydalin.mid.diff.annotation.DiffInterface;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.AdjustInfo;

import java.util.List;
import java.util.TreeMap;

/**
 * Both interface-level markers sit on top of the per-method tags; the per-method
 * DiffPropertyAccessor attributes carry the property names and directions.
 */
@DiffBean
@DiffInterface
public interface IMediaClip {

    /**
     * The matching setter for "mAlgType" is declared further down, at setAlgorithm. Declaration
     * order does not link the two; the shared name string does.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mAlgType")
    int getAlgorithm();

    /**
     * "mAudioEnable" has only a Get accessor here, and so has "mVideoEnable" below; neither
     * property is given a Set method on this interface.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mAudioEnable")
    boolean getAudioEnable();

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mVideoEnable")
    boolean getVideoEnable();

    /**
     * Index 2 is also used by "mSpeed" and "mSpeedList", so an index value is not unique to one
     * property in this interface.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mFilter", index = 2)
    EffectClip getFilter();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mFilter", index = 2)
    void setFilter(EffectClip tran);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mFilterValue", index = 3)
    int getFilterValue();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mFilterValue", index = 3)
    void setFilterValue(int filterValue);

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mAlgType")
    void setAlgorithm(int algType);

    /**
     * The setter for "mCropRect" is declared much later, at setCropRect; both must keep this exact
     * name string.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mCropRect")
    RectF getCropRect();

    /**
     * Method names say ColorEnabled while the property name is "mColorEnable"; renaming either
     * method leaves the pairing intact as long as the name attribute is unchanged.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mColorEnable")
    boolean getColorEnabled();

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mBrightness")
    double getColorBrightness();

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mVibrance")
    double getColorVibrance();

    /**
     * The property string is spelled "mColorConstrast" in both the getter and the setter below,
     * and the two must stay byte-for-byte equal to pair.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mColorConstrast")
    double getColorConstrast();

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mColorSaturation")
    double getColorSaturation();

    /**
     * The methods say AutoWhiteTemperature but the property is "mWhiteBalanceTemperature"; the
     * name attribute, not the method name, is what the annotation records.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mWhiteBalanceTemperature")
    double getAutoWhiteTemperature();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mColorEnable")
    void setColorEnabled(boolean enabled);

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mBrightness")
    void setColorBrightness(double brightness);

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mVibrance")
    void setColorVibrance(double vibrance);

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mColorConstrast")
    void setColorConstrast(double constrast);

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mColorSaturation")
    void setColorSaturation(double saturation);

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mWhiteBalanceTemperature")
    void setAutoWhiteTemperature(double temperature);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "audioBeatInfo")
    AudioBeatInfo getAudioBeatInfo();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "audioBeatInfo")
    void setAudioBeatInfo(AudioBeatInfo audioBeatInfo);

    @DiffPropertyAccessor(name = "mChromaKeyInfo", type = AccessorType.Get)
    ChromaKeyInfo getChromaKeyInfo();

    @DiffPropertyAccessor(name = "mChromaKeyInfo", type = AccessorType.Set)
    void setChromaKeyInfo(ChromaKeyInfo value);

    /**
     * From here, several pairs carry DiffIgnore on both the Get and the Set half; when adding or
     * removing that marker, change both halves together so a pair is never half-marked.
     */
    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Set, name = "mVideoSize")
    void setVideoSize(Size videoSize);

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mVideoSize")
    Size getVideoSize();

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Set, name = "mNoReversePath")
    void setNoReversePath(String noReversePath);

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mNoReversePath")
    String getNoReversePath();

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Set, name = "mTemplateReplaceable")
    void setTemplateReplaceable(boolean templateReplaceable);

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mTemplateReplaceable")
    boolean isTemplateReplaceable();

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Set, name = "mFileType")
    void setFileType(int fileType);

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mFileType")
    int getFileType();

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Set, name = "mVideoBitRate")
    void setVideoBitRate(int videoBitRate);

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mVideoBitRate")
    int getVideoBitRate();

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mSupportAudio")
    boolean getSupportAudio();

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Set, name = "mSupportAudio")
    void setSupportAudio(boolean supportAudio);


    /**
     * "orgPath" has no "m" prefix, unlike most names here; the name strings follow no single
     * naming pattern, so copy them exactly.
     */
    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Get, name = "orgPath")
    String getOrgPath();

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Set, name = "orgPath")
    void setOrgPath(String orgPath);

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mCropRect")
    void setCropRect(RectF cropRect);

    /**
     * "Mirror" and "FlipUp" pair methods whose names differ: getMirrorEnable/setMirrorEnable, and
     * getFlipUpEnable with the shorter setFlipUp.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "Mirror")
    boolean getMirrorEnable();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "Mirror")
    void setMirrorEnable(boolean mirrorEnable);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "FlipUp")
    boolean getFlipUpEnable();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "FlipUp")
    void setFlipUp(boolean flipUpEnable);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "Denoise")
    boolean getDenoiseEnable();

    /**
     * This setter returns int, unlike every other setter in the interface, which returns void;
     * implementations must return a value, and this interface does not define what it means.
     */
    @DiffPropertyAccessor(type = AccessorType.Set, name = "Denoise")
    int setDenoiseEnable(boolean denoiseEnable);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "DenoiseLevel")
    int getDenoiseLevel();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "DenoiseLevel")
    void setDenoiseLevel(int level);

    /**
     * The sky-replace properties, "skyReplaceInfo" and "skyReplacePath" here and
     * "pathBeforeSkyReplace" further down, all carry DiffIgnore on both halves.
     */
    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Get, name = "skyReplaceInfo")
    SkyReplaceInfo getSkyReplaceInfo();

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Set, name = "skyReplaceInfo")
    void setSkyReplaceInfo(SkyReplaceInfo skyReplaceInfo);

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Get, name = "skyReplacePath")
    String getSkyReplacePath();

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Set, name = "skyReplacePath")
    void setSkyReplacePath(String skyReplacePath);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "presetCurveSpeed")
    String getPresetCurveSpeed();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "presetCurveSpeed")
    void setPresetCurveSpeed(String presetCurveSpeed);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "humanSegStatus")
    int getHumanSegStatus();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "humanSegStatus")
    void setHumanSegStatus(int status);

    /**
     * TreeMap keeps entries sorted by their Double key in ascending order, so callers iterating
     * this map see keys in increasing order. "mNleSpeedList" uses index 1, while the similar
     * "mSpeedList" uses index 2.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mNleSpeedList", index = 1)
    TreeMap<Double, Double> getNleSpeedList();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mNleSpeedList", index = 1)
    void setNleSpeedList(TreeMap<Double, Double> speedList);

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Get, name = "pathBeforeSkyReplace")
    String getPathBeforeSkyReplace();

    @DiffIgnore
    @DiffPropertyAccessor(type = AccessorType.Set, name = "pathBeforeSkyReplace")
    void setPathBeforeSkyReplace(String path);

    /**
     * Index 0 is shared by the three key-frame lists: the mask list here, the audio list and the
     * multi list further down.
     */
    @DiffPropertyAccessor(name = "mMaskKeyFrameInfoList", type = AccessorType.Get, index = 0)
    List<KeyFrameInfo> getMaskKeyFrameInfoList();

    @DiffPropertyAccessor(name = "mMaskKeyFrameInfoList", type = AccessorType.Set, index = 0)
    void setMaskKeyFrameInfoList(List<KeyFrameInfo> keyFrameInfos);

    /**
     * Index -1 appears only here and on "adjustInfoList"; every other explicit index in this
     * interface is 0 or greater.
     */
    @DiffPropertyAccessor(name = "maskImage", type = AccessorType.Get, index = -1)
    String getMaskImage();

    @DiffPropertyAccessor(name = "maskImage", type = AccessorType.Set, index = -1)
    void setMaskImage(String path);

    @DiffPropertyAccessor(name = "isSeparate", type = AccessorType.Get)
    boolean getSeparate();

    /**
     * The setter is named setIsSeparate while the getter is getSeparate; both are tied to the
     * property "isSeparate".
     */
    @DiffPropertyAccessor(name = "isSeparate", type = AccessorType.Set)
    void setIsSeparate(boolean isSeparate);

    @DiffPropertyAccessor(name = "separateID", type = AccessorType.Get)
    int getSeparateID();

    @DiffPropertyAccessor(name = "separateID", type = AccessorType.Set)
    void setSeparateID(int separateID);

    /**
     * Speed is held as a Rational, while the per-point speed maps below use TreeMap<Double,
     * Double>.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mSpeed", index = 2)
    Rational getSpeed();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mSpeed", index = 2)
    void setSpeed(Rational speed);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mSpeedList", index = 2)
    TreeMap<Double, Double> getSpeedList();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mSpeedList", index = 2)
    void setSpeedList(TreeMap<Double, Double> speedList);

    /**
     * 获取素材的逆序属性
     * @return boolean
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mReverse")
    boolean getReverse();

    /**
     * 设置素材的逆序属性
     * @param reverse boolean
     */
    @DiffPropertyAccessor(type = AccessorType.Set, name = "mReverse")
    void setReverse(boolean reverse);

    /**
     * Volume is a double, and muting is a separate boolean property, "isMute". Nothing here ties
     * the two together, so any rule between them lives in implementations.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "volume")
    double getVolume();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "volume")
    void setVolume(double vol);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "isMute")
    boolean isMute();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "isMute")
    void setMute(boolean isMute);

    /**
     * Fade-in and fade-out ranges are ints, unlike the double-valued volume next to them.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "fadeInRange")
    int getFadeInRange();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "fadeInRange")
    void setFadeInRange(int fadeInRange);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "fadeOutRange")
    int getFadeOutRange();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "fadeOutRange")
    void setFadeOutRange(int fadeOutRange);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mVignette")
    double getVignette();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mVignette")
    void setVignette(double vignette);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mRoiBlur")
    double getRoiBlur();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mRoiBlur")
    void setRoiBlur(double roiBlur);

    @DiffPropertyAccessor(index = -1, name = "adjustInfoList", type = AccessorType.Get)
    List<AdjustInfo> getAdjustInfoList();

    @DiffPropertyAccessor(index = -1, name = "adjustInfoList", type = AccessorType.Set)
    void setAdjustInfoList(List<AdjustInfo> adjustInfoList);

    /**
     * The mask geometry indices run from 5 (maskInvert) through 11 (maskBlurStrength) with no gap:
     * scaleX 6, scaleY 7, centerX 8, centerY 9, angle 10. They are declared out of index order.
     */
    @DiffPropertyAccessor(name = "maskCenterX", type = AccessorType.Get, index = 8)
    double getMaskCenterX();

    @DiffPropertyAccessor(name = "maskCenterX", type = AccessorType.Set, index = 8)
    void setMaskCenterX(double maskCenterX);

    @DiffPropertyAccessor(name = "maskCenterY", type = AccessorType.Get, index = 9)
    double getMaskCenterY();

    @DiffPropertyAccessor(name = "maskCenterY", type = AccessorType.Set, index = 9)
    void setMaskCenterY(double maskCenterY);

    @DiffPropertyAccessor(name = "maskAngle", type = AccessorType.Get, index = 10)
    double getMaskAngle();

    @DiffPropertyAccessor(name = "maskAngle", type = AccessorType.Set, index = 10)
    void setMaskAngle(double maskAngle);

    @DiffPropertyAccessor(name = "maskBlurStrength", type = AccessorType.Get, index = 11)
    double getMaskBlurStrength();

    @DiffPropertyAccessor(name = "maskBlurStrength", type = AccessorType.Set, index = 11)
    void setMaskBlurStrength(double maskBlurStrength);

    @DiffPropertyAccessor(name = "maskInvert", type = AccessorType.Get, index = 5)
    boolean getMaskInvert();

    @DiffPropertyAccessor(name = "maskInvert", type = AccessorType.Set, index = 5)
    void setMaskInvert(boolean maskInvert);

    @DiffPropertyAccessor(name = "maskScaleX", type = AccessorType.Get, index = 6)
    double getMaskScaleX();

    @DiffPropertyAccessor(name = "maskScaleX", type = AccessorType.Set, index = 6)
    void setMaskScaleX(double maskScaleX);

    @DiffPropertyAccessor(name = "maskScaleY", type = AccessorType.Get, index = 7)
    double getMaskScaleY();

    @DiffPropertyAccessor(name = "maskScaleY", type = AccessorType.Set, index = 7)
    void setMaskScaleY(double maskScaleY);

    @DiffPropertyAccessor(name = "mAudioKeyFrameInfoList", type = AccessorType.Get, index = 0)
    List<AudioKeyFrameInfo> getAudioKeyFrameInfoList();

    @DiffPropertyAccessor(name = "mAudioKeyFrameInfoList", type = AccessorType.Set, index = 0)
    void setAudioKeyFrameInfoList(List<AudioKeyFrameInfo> audioKeyFrameInfoList);

    /**
     * Annotation attributes may be written in any order in Java, so putting index first here means
     * the same as writing it last.
     */
    @DiffPropertyAccessor(index = 0, name = "mMultiKeyFrameInfoList", type = AccessorType.Get)
    List<MultiKeyFrameInfo> getMultiKeyFrameInfoList();

    @DiffPropertyAccessor(index = 0, name = "mMultiKeyFrameInfoList", type = AccessorType.Set)
    void setMultiKeyFrameInfoList(List<MultiKeyFrameInfo> multiKeyFrameInfoList);
}
