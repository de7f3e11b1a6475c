/*
 * Holds every editable setting of a media clip on top of the shared clip state: filter, color,
 * crop, mask, speed, volume and fades, plus segmentation and sky replacement state. Most accessors
 * plainly read or write one field with no checks, and setters that take a list or map keep the
 * caller's object rather than a copy. copy() and the copying constructor both go through
 * copyMediaState, which assigns each listed field and calls copy() on the filter, crop rectangle,
 * speed and the other held objects, and rebuilds the maps and key frame lists. A few getters
 * derive values instead: the video size is read from the file on first use, the speed becomes a
 * float with 1 as fallback, and the keyframe getters convert current values to the scales
 * keyframes use.
 */
package com.cydalin.mid.media;

import com.cydalin.mid.base.AudioBeatInfo;
import com.cydalin.mid.base.AudioKeyFrameInfo;
import com.cydalin.mid.base.ChromaKeyInfo;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ICopying;
import com.cydalin.mid.base.IMediaClip;
import com.cydalin.mid.base.KeyFrameInfo;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.base.PointF;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.base.SkyReplaceInfo;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.effect.EffectClip;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A clip backed by a media file: video, image, audio, sticker, picture-in-picture, watermark.
 */
public class MediaClip extends Clip<MediaClip> implements IMediaClip {
    protected int mAlgType;
    /**
     * Both enable flags start true, unlike the other booleans declared here, which start false.
     */
    protected boolean mAudioEnable = true;
    protected boolean mVideoEnable = true;
    /**
     * A copied clip gets the filter's copy(), which duplicates each of its properties; a null
     * filter stays null.
     */
    protected EffectClip mFilter;
    /**
     * getCurrentKeyframeFilterValue scales this by 70/100 with integer division.
     */
    protected int mFilterValue;
    /** The shown part of the media, as fractions; the whole frame unless cropped. */
    protected RectF mCropRect = new RectF(0, 0, 1, 1);
    protected boolean mColorEnable;
    protected double mBrightness;
    protected double mVibrance;
    protected double mColorConstrast;
    protected double mColorSaturation;
    protected double mWhiteBalanceTemperature;
    protected AudioBeatInfo audioBeatInfo;
    protected ChromaKeyInfo mChromaKeyInfo;
    protected Size mVideoSize;
    protected String mNoReversePath;
    protected boolean mTemplateReplaceable;
    protected int mFileType;
    protected int mVideoBitRate;
    protected boolean mSupportAudio;
    protected String orgPath;
    protected boolean Mirror;
    protected boolean FlipUp;
    protected boolean Denoise;
    protected int DenoiseLevel;
    protected SkyReplaceInfo skyReplaceInfo;
    protected String skyReplacePath;
    protected String presetCurveSpeed;
    protected int humanSegStatus;
    /**
     * Both speed maps start empty rather than null, but their setters can store null, and
     * copyMediaState keeps a null map null.
     */
    protected TreeMap<Double, Double> mNleSpeedList = new TreeMap<>();
    protected String pathBeforeSkyReplace;
    protected List<KeyFrameInfo> mMaskKeyFrameInfoList = new ArrayList<>();
    protected String maskImage;
    protected boolean isSeparate;
    protected int separateID;
    /**
     * Starts at 100/100, which getSpeedFloat turns into 1.0; MediaClipBridge compares this float
     * speed against its own to rescale ranges.
     */
    protected Rational mSpeed = new Rational(100, 100);
    protected TreeMap<Double, Double> mSpeedList = new TreeMap<>();
    protected boolean mReverse;
    /**
     * Volume starts at 0, while the mask scales below start at 1.
     */
    protected double volume = 0;
    protected boolean isMute;
    protected int fadeInRange;
    protected int fadeOutRange;
    protected double mVignette;
    protected double mRoiBlur;
    /**
     * MediaClipBridge's constructor turns each entry with a propName into an adjust bridge keyed
     * by that name.
     */
    protected List<AdjustInfo> adjustInfoList = new ArrayList<>();
    /**
     * The mask center starts in the middle, at (0.5, 0.5), and its scale at 1 on both axes; the
     * mask keyframe getters wrap these pairs.
     */
    protected double maskCenterX = 0.5;
    protected double maskCenterY = 0.5;
    protected double maskAngle;
    protected double maskBlurStrength;
    protected boolean maskInvert;
    protected double maskScaleX = 1;
    protected double maskScaleY = 1;
    /**
     * Key frame lists start empty; copyMediaState rebuilds each one item by item.
     */
    protected List<AudioKeyFrameInfo> mAudioKeyFrameInfoList = new ArrayList<>();
    protected List<MultiKeyFrameInfo> mMultiKeyFrameInfoList = new ArrayList<>();

    @Override
    public int getAlgorithm() {
        return mAlgType;
    }

    @Override
    public boolean getAudioEnable() {
        return mAudioEnable;
    }

    @Override
    public boolean getVideoEnable() {
        return mVideoEnable;
    }

    @Override
    public EffectClip getFilter() {
        return mFilter;
    }

    @Override
    public void setFilter(EffectClip tran) {
        // Stores the given clip itself; no copy is made here.
        this.mFilter = tran;
    }

    @Override
    public int getFilterValue() {
        return mFilterValue;
    }

    @Override
    public void setFilterValue(int filterValue) {
        // No range is enforced here; a value of 150 would give a keyframe filter value of 105.
        this.mFilterValue = filterValue;
    }

    @Override
    public void setAlgorithm(int algType) {
        this.mAlgType = algType;
    }

    @Override
    public RectF getCropRect() {
        // Returns the stored rectangle itself, so changing it changes the clip; setCropRect may
        // also have left it null.
        return mCropRect;
    }

    @Override
    public boolean getColorEnabled() {
        return mColorEnable;
    }

    @Override
    public double getColorBrightness() {
        return mBrightness;
    }

    @Override
    public double getColorVibrance() {
        return mVibrance;
    }

    @Override
    public double getColorConstrast() {
        return mColorConstrast;
    }

    @Override
    public double getColorSaturation() {
        return mColorSaturation;
    }

    @Override
    public double getAutoWhiteTemperature() {
        return mWhiteBalanceTemperature;
    }

    @Override
    public void setColorEnabled(boolean enabled) {
        this.mColorEnable = enabled;
    }

    @Override
    public void setColorBrightness(double brightness) {
        this.mBrightness = brightness;
    }

    @Override
    public void setColorVibrance(double vibrance) {
        this.mVibrance = vibrance;
    }

    @Override
    public void setColorConstrast(double constrast) {
        this.mColorConstrast = constrast;
    }

    @Override
    public void setColorSaturation(double saturation) {
        this.mColorSaturation = saturation;
    }

    @Override
    public void setAutoWhiteTemperature(double temperature) {
        this.mWhiteBalanceTemperature = temperature;
    }

    @Override
    public AudioBeatInfo getAudioBeatInfo() {
        return audioBeatInfo;
    }

    @Override
    public void setAudioBeatInfo(AudioBeatInfo audioBeatInfo) {
        this.audioBeatInfo = audioBeatInfo;
    }

    @Override
    public ChromaKeyInfo getChromaKeyInfo() {
        return mChromaKeyInfo;
    }

    @Override
    public void setChromaKeyInfo(ChromaKeyInfo value) {
        this.mChromaKeyInfo = value;
    }

    @Override
    public void setVideoSize(Size videoSize) {
        this.mVideoSize = videoSize;
    }

    /** Unset, it is read from the file (a picture's bounds or a video's track), as the engine does when it opens the media. */
    @Override
    public Size getVideoSize() {
        // The lookup runs only while no size is cached and a path exists; once a size is found it
        // is kept, and later calls skip the file.
        if (mVideoSize == null && getPath() != null) {
            // The engine knows a source's size once it opens it; here a picture's size is read
            // from the file, and a video's from its video track. Unreadable sources stay without one.
            android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile only reads the image header into outWidth
            // and outHeight without building a bitmap; a file it can't decode leaves them not
            // above 0, which the check below rejects.
            android.graphics.BitmapFactory.decodeFile(getPath(), bounds);
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                mVideoSize = new Size(bounds.outWidth, bounds.outHeight);
                return mVideoSize;
            }
            android.media.MediaExtractor extractor = new android.media.MediaExtractor();
            try {
                extractor.setDataSource(getPath());
                // The loop stops at the first track whose MIME type starts with video/, because
                // the size is then no longer null.
                for (int i = 0; i < extractor.getTrackCount() && mVideoSize == null; i++) {
                    android.media.MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(android.media.MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("video/")) {
                        mVideoSize = new Size(format.getInteger(android.media.MediaFormat.KEY_WIDTH), format.getInteger(android.media.MediaFormat.KEY_HEIGHT));
                    }
                }
            } catch (Exception ignored) {
                // Not a readable video: no size, as before.
            } finally {
                // The extractor is released on every path, whether a size was found or not.
                extractor.release();
            }
        }
        // Null when the path is null or neither the image decoder nor a video track gives a size;
        // the next call then tries the file again.
        return mVideoSize;
    }

    @Override
    public void setNoReversePath(String noReversePath) {
        this.mNoReversePath = noReversePath;
    }

    @Override
    public String getNoReversePath() {
        return mNoReversePath;
    }

    @Override
    public void setTemplateReplaceable(boolean templateReplaceable) {
        this.mTemplateReplaceable = templateReplaceable;
    }

    @Override
    public boolean isTemplateReplaceable() {
        return mTemplateReplaceable;
    }

    @Override
    public void setFileType(int fileType) {
        this.mFileType = fileType;
    }

    @Override
    public int getFileType() {
        return mFileType;
    }

    @Override
    public void setVideoBitRate(int videoBitRate) {
        this.mVideoBitRate = videoBitRate;
    }

    @Override
    public int getVideoBitRate() {
        return mVideoBitRate;
    }

    @Override
    public boolean getSupportAudio() {
        return mSupportAudio;
    }

    @Override
    public void setSupportAudio(boolean supportAudio) {
        // MediaClipBridge's constructor sets this from whether the file has a track whose MIME
        // type starts with audio/.
        this.mSupportAudio = supportAudio;
    }

    @Override
    public String getOrgPath() {
        return orgPath;
    }

    @Override
    public void setOrgPath(String orgPath) {
        this.orgPath = orgPath;
    }

    @Override
    public void setCropRect(RectF cropRect) {
        // Null is accepted here; a copy of a clip with no crop rectangle also has none.
        this.mCropRect = cropRect;
    }

    @Override
    public boolean getMirrorEnable() {
        return Mirror;
    }

    @Override
    public void setMirrorEnable(boolean mirrorEnable) {
        this.Mirror = mirrorEnable;
    }

    @Override
    public boolean getFlipUpEnable() {
        return FlipUp;
    }

    @Override
    public void setFlipUp(boolean flipUpEnable) {
        this.FlipUp = flipUpEnable;
    }

    @Override
    public boolean getDenoiseEnable() {
        return Denoise;
    }

    @Override
    public int setDenoiseEnable(boolean denoiseEnable) {
        // Stores the flag and always reports 0.
        this.Denoise = denoiseEnable;
        return 0;
    }

    @Override
    public int getDenoiseLevel() {
        return DenoiseLevel;
    }

    @Override
    public void setDenoiseLevel(int level) {
        this.DenoiseLevel = level;
    }

    @Override
    public SkyReplaceInfo getSkyReplaceInfo() {
        return skyReplaceInfo;
    }

    @Override
    public void setSkyReplaceInfo(SkyReplaceInfo skyReplaceInfo) {
        this.skyReplaceInfo = skyReplaceInfo;
    }

    @Override
    public String getSkyReplacePath() {
        return skyReplacePath;
    }

    @Override
    public void setSkyReplacePath(String skyReplacePath) {
        this.skyReplacePath = skyReplacePath;
    }

    @Override
    public String getPresetCurveSpeed() {
        return presetCurveSpeed;
    }

    @Override
    public void setPresetCurveSpeed(String presetCurveSpeed) {
        this.presetCurveSpeed = presetCurveSpeed;
    }

    @Override
    public int getHumanSegStatus() {
        return humanSegStatus;
    }

    @Override
    public void setHumanSegStatus(int status) {
        this.humanSegStatus = status;
    }

    @Override
    public TreeMap<Double, Double> getNleSpeedList() {
        return mNleSpeedList;
    }

    @Override
    public void setNleSpeedList(TreeMap<Double, Double> speedList) {
        // Stores the given map itself, null included.
        this.mNleSpeedList = speedList;
    }

    @Override
    public String getPathBeforeSkyReplace() {
        return pathBeforeSkyReplace;
    }

    @Override
    public void setPathBeforeSkyReplace(String path) {
        this.pathBeforeSkyReplace = path;
    }

    @Override
    public List<KeyFrameInfo> getMaskKeyFrameInfoList() {
        return mMaskKeyFrameInfoList;
    }

    @Override
    public void setMaskKeyFrameInfoList(List<KeyFrameInfo> keyFrameInfos) {
        // Keeps the caller's list; copyMediaState turns a null list into an empty one on the copy.
        this.mMaskKeyFrameInfoList = keyFrameInfos;
    }

    @Override
    public String getMaskImage() {
        return maskImage;
    }

    @Override
    public void setMaskImage(String path) {
        this.maskImage = path;
    }

    @Override
    public boolean getSeparate() {
        return isSeparate;
    }

    @Override
    public void setIsSeparate(boolean isSeparate) {
        this.isSeparate = isSeparate;
    }

    @Override
    public int getSeparateID() {
        return separateID;
    }

    @Override
    public void setSeparateID(int separateID) {
        this.separateID = separateID;
    }

    @Override
    public Rational getSpeed() {
        return mSpeed;
    }

    @Override
    public void setSpeed(Rational speed) {
        // A null speed or one with a zero denominator is accepted here; getSpeedFloat then reports
        // 1.
        this.mSpeed = speed;
    }

    @Override
    public TreeMap<Double, Double> getSpeedList() {
        return mSpeedList;
    }

    @Override
    public void setSpeedList(TreeMap<Double, Double> speedList) {
        // Stores the given map itself; MediaClipBridge keeps its own copy through doSetSpeedList.
        this.mSpeedList = speedList;
    }

    @Override
    public boolean getReverse() {
        return mReverse;
    }

    @Override
    public void setReverse(boolean reverse) {
        this.mReverse = reverse;
    }

    @Override
    public double getVolume() {
        return volume;
    }

    @Override
    public void setVolume(double vol) {
        this.volume = vol;
    }

    @Override
    public boolean isMute() {
        return isMute;
    }

    @Override
    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    @Override
    public int getFadeInRange() {
        return fadeInRange;
    }

    @Override
    public void setFadeInRange(int fadeInRange) {
        this.fadeInRange = fadeInRange;
    }

    @Override
    public int getFadeOutRange() {
        return fadeOutRange;
    }

    @Override
    public void setFadeOutRange(int fadeOutRange) {
        this.fadeOutRange = fadeOutRange;
    }

    @Override
    public double getVignette() {
        return mVignette;
    }

    @Override
    public void setVignette(double vignette) {
        this.mVignette = vignette;
    }

    @Override
    public double getRoiBlur() {
        return mRoiBlur;
    }

    @Override
    public void setRoiBlur(double roiBlur) {
        this.mRoiBlur = roiBlur;
    }

    @Override
    public List<AdjustInfo> getAdjustInfoList() {
        return adjustInfoList;
    }

    @Override
    public void setAdjustInfoList(List<AdjustInfo> adjustInfoList) {
        // Keeps the caller's list itself; a null list becomes an empty one on a copy.
        this.adjustInfoList = adjustInfoList;
    }

    @Override
    public double getMaskCenterX() {
        return maskCenterX;
    }

    @Override
    public void setMaskCenterX(double maskCenterX) {
        this.maskCenterX = maskCenterX;
    }

    @Override
    public double getMaskCenterY() {
        return maskCenterY;
    }

    @Override
    public void setMaskCenterY(double maskCenterY) {
        this.maskCenterY = maskCenterY;
    }

    @Override
    public double getMaskAngle() {
        return maskAngle;
    }

    @Override
    public void setMaskAngle(double maskAngle) {
        this.maskAngle = maskAngle;
    }

    @Override
    public double getMaskBlurStrength() {
        return maskBlurStrength;
    }

    @Override
    public void setMaskBlurStrength(double maskBlurStrength) {
        this.maskBlurStrength = maskBlurStrength;
    }

    @Override
    public boolean getMaskInvert() {
        return maskInvert;
    }

    @Override
    public void setMaskInvert(boolean maskInvert) {
        this.maskInvert = maskInvert;
    }

    @Override
    public double getMaskScaleX() {
        return maskScaleX;
    }

    @Override
    public void setMaskScaleX(double maskScaleX) {
        this.maskScaleX = maskScaleX;
    }

    @Override
    public double getMaskScaleY() {
        return maskScaleY;
    }

    @Override
    public void setMaskScaleY(double maskScaleY) {
        this.maskScaleY = maskScaleY;
    }

    @Override
    public List<AudioKeyFrameInfo> getAudioKeyFrameInfoList() {
        return mAudioKeyFrameInfoList;
    }

    @Override
    public void setAudioKeyFrameInfoList(List<AudioKeyFrameInfo> audioKeyFrameInfoList) {
        this.mAudioKeyFrameInfoList = audioKeyFrameInfoList;
    }

    @Override
    public List<MultiKeyFrameInfo> getMultiKeyFrameInfoList() {
        return mMultiKeyFrameInfoList;
    }

    @Override
    public void setMultiKeyFrameInfoList(List<MultiKeyFrameInfo> multiKeyFrameInfoList) {
        this.mMultiKeyFrameInfoList = multiKeyFrameInfoList;
    }

    /**
     * The plain constructors leave every setting at its field default, such as speed 100/100 and a
     * crop rectangle of 0, 0, 1, 1.
     */
    public MediaClip(int mid) {
        super(mid);
    }

    public MediaClip(int mid, String path) {
        super(mid, path);
    }

    /**
     * Builds a copy under the given mid: the base constructor runs with the other clip first, then
     * copyMediaState fills this class's fields from it.
     */
    public MediaClip(int mid, MediaClip other) {
        super(mid, other);
        copyMediaState(other);
    }

    /**
     * Private, and called from copy().
     */
    private MediaClip(MediaClip other) {
        super(other);
        copyMediaState(other);
    }

    /**
     * Primitives and strings are assigned; the filter, crop rectangle, beat info, chroma key,
     * video size, sky replace info and speed go through copy(); both speed maps become new
     * TreeMaps with the same entries; each key frame and adjust list is rebuilt from copy() of
     * every item. A null map or single object stays null, but a null list becomes an empty one.
     */
    private void copyMediaState(MediaClip o) {
        humanSegProgress = o.humanSegProgress;
        isIgnoreBlur = o.isIgnoreBlur;
        inSetUiSpeedListPhase = o.inSetUiSpeedListPhase;
        clipLenUncertain = o.clipLenUncertain;
        originContentEnd = o.originContentEnd;
        isIgnoreWriteBackTrim = o.isIgnoreWriteBackTrim;
        audioBeatType = o.audioBeatType;
        algorithmProcess = o.algorithmProcess;
        mAlgType = o.mAlgType;
        mAudioEnable = o.mAudioEnable;
        mVideoEnable = o.mVideoEnable;
        // EffectClip.copy goes through its private constructor, which copies each property as
        // well.
        mFilter = o.mFilter == null ? null : o.mFilter.copy();
        mFilterValue = o.mFilterValue;
        mCropRect = o.mCropRect == null ? null : o.mCropRect.copy();
        mColorEnable = o.mColorEnable;
        mBrightness = o.mBrightness;
        mVibrance = o.mVibrance;
        mColorConstrast = o.mColorConstrast;
        mColorSaturation = o.mColorSaturation;
        mWhiteBalanceTemperature = o.mWhiteBalanceTemperature;
        audioBeatInfo = o.audioBeatInfo == null ? null : o.audioBeatInfo.copy();
        mChromaKeyInfo = o.mChromaKeyInfo == null ? null : o.mChromaKeyInfo.copy();
        mVideoSize = o.mVideoSize == null ? null : o.mVideoSize.copy();
        mNoReversePath = o.mNoReversePath;
        mTemplateReplaceable = o.mTemplateReplaceable;
        mFileType = o.mFileType;
        mVideoBitRate = o.mVideoBitRate;
        mSupportAudio = o.mSupportAudio;
        orgPath = o.orgPath;
        Mirror = o.Mirror;
        FlipUp = o.FlipUp;
        Denoise = o.Denoise;
        DenoiseLevel = o.DenoiseLevel;
        skyReplaceInfo = o.skyReplaceInfo == null ? null : o.skyReplaceInfo.copy();
        skyReplacePath = o.skyReplacePath;
        presetCurveSpeed = o.presetCurveSpeed;
        humanSegStatus = o.humanSegStatus;
        // TreeMap's copy constructor copies the entries; the Double keys and values are immutable,
        // so sharing them is harmless.
        mNleSpeedList = o.mNleSpeedList == null ? null : new TreeMap<>(o.mNleSpeedList);
        pathBeforeSkyReplace = o.pathBeforeSkyReplace;
        mMaskKeyFrameInfoList = new ArrayList<>();
        // Every item must be non-null and implement ICopying, and its copy() must return a
        // KeyFrameInfo, or the copy throws; the same holds for the three lists below.
        if (o.mMaskKeyFrameInfoList != null) for (Object item : o.mMaskKeyFrameInfoList) mMaskKeyFrameInfoList.add((KeyFrameInfo) ((ICopying<?>) item).copy());
        maskImage = o.maskImage;
        isSeparate = o.isSeparate;
        separateID = o.separateID;
        mSpeed = o.mSpeed == null ? null : o.mSpeed.copy();
        mSpeedList = o.mSpeedList == null ? null : new TreeMap<>(o.mSpeedList);
        mReverse = o.mReverse;
        volume = o.volume;
        isMute = o.isMute;
        fadeInRange = o.fadeInRange;
        fadeOutRange = o.fadeOutRange;
        mVignette = o.mVignette;
        mRoiBlur = o.mRoiBlur;
        adjustInfoList = new ArrayList<>();
        if (o.adjustInfoList != null) for (Object item : o.adjustInfoList) adjustInfoList.add((AdjustInfo) ((ICopying<?>) item).copy());
        maskCenterX = o.maskCenterX;
        maskCenterY = o.maskCenterY;
        maskAngle = o.maskAngle;
        maskBlurStrength = o.maskBlurStrength;
        maskInvert = o.maskInvert;
        maskScaleX = o.maskScaleX;
        maskScaleY = o.maskScaleY;
        mAudioKeyFrameInfoList = new ArrayList<>();
        if (o.mAudioKeyFrameInfoList != null) for (Object item : o.mAudioKeyFrameInfoList) mAudioKeyFrameInfoList.add((AudioKeyFrameInfo) ((ICopying<?>) item).copy());
        mMultiKeyFrameInfoList = new ArrayList<>();
        if (o.mMultiKeyFrameInfoList != null) for (Object item : o.mMultiKeyFrameInfoList) mMultiKeyFrameInfoList.add((MultiKeyFrameInfo) ((ICopying<?>) item).copy());
    }

    /**
     * Builds the copy with the private constructor, which ends in copyMediaState.
     */
    @Override
    public MediaClip copy() {
        return new MediaClip(this);
    }

    protected int humanSegProgress;
    protected boolean isIgnoreBlur;
    protected boolean inSetUiSpeedListPhase;
    /**
     * copyMediaState doesn't copy this value, so a copied clip starts with 0 here.
     */
    protected long maskNativeRef;
    protected boolean clipLenUncertain;
    /**
     * Starts at -1, before setOriginContentEnd has given a last source frame.
     */
    protected long originContentEnd = -1;
    protected boolean isIgnoreWriteBackTrim;
    protected int audioBeatType;
    protected int algorithmProcess;

    /** Images (types 7 and 16) have no length of their own. */
    public boolean getIsImage() {
        return type == 7 || type == 16;
    }

    @Override
    public boolean isInfiniteLength() {
        // An image counts as having no fixed length whatever the base flag says; other types fall
        // back to the base answer.
        return getIsImage() || super.isInfiniteLength();
    }

    @Override
    public float getSpeedFloat() {
        // A null speed or a zero denominator gives 1, so the division below never divides by zero.
        if (mSpeed == null || mSpeed.den == 0) return 1f;
        // Multiplying by 1f makes the division floating point: 50/100 gives 0.5 and 200/100 gives
        // 2.0.
        return mSpeed.num * 1f / mSpeed.den;
    }

    public void setAudioEnable(boolean enable) {
        mAudioEnable = enable;
    }

    public int getHumanSegProgress() {
        return humanSegProgress;
    }

    public void setHumanSegProgress(int progress) {
        // No range check; isHumanSegProcessing treats 100 and above as finished.
        humanSegProgress = progress;
    }

    /** Segmentation is on: started, paused or done; 0 (never) and 3 (stopped) are off. */
    public boolean isHumanSegEnabled() {
        return humanSegStatus != 0 && humanSegStatus != 3;
    }

    /** Segmentation started and not finished (status START or PAUSE below 100%). */
    public boolean isHumanSegProcessing() {
        // For example, status 1 at 40 is processing, while status 2 at 100 is not.
        return (humanSegStatus == 1 || humanSegStatus == 2) && humanSegProgress < 100;
    }

    public boolean isIgnoreBlur() {
        return isIgnoreBlur;
    }

    public void setIsIgnoreBlur(boolean ignore) {
        isIgnoreBlur = ignore;
    }

    public boolean isInSetUiSpeedListPhase() {
        return inSetUiSpeedListPhase;
    }

    public void setInSetUiSpeedListPhase(boolean phase) {
        inSetUiSpeedListPhase = phase;
    }

    public long getMaskNativeRef() {
        return maskNativeRef;
    }

    public void setMaskNativeRef(long ref) {
        maskNativeRef = ref;
    }

    public boolean isClipLenUncertain() {
        return clipLenUncertain;
    }

    public void setClipLenUncertain(boolean uncertain) {
        clipLenUncertain = uncertain;
    }

    /** Sets the last source frame, and the content range to end there. */
    public void setOriginContentEnd(long end) {
        originContentEnd = end;
        // With no content range yet, a new one from 0 to end is made; otherwise only the existing
        // range's end moves and its start is kept. The range object is changed in place, so
        // anything holding it sees the new end.
        if (contentRange == null) contentRange = new TimeRange(0, end);
        else contentRange.mEnd = end;
    }

    public long getOriginContentEnd() {
        return originContentEnd;
    }

    public boolean isIgnoreWriteBackTrim() {
        return isIgnoreWriteBackTrim;
    }

    public void setIsIgnoreWriteBackTrim(boolean ignore) {
        isIgnoreWriteBackTrim = ignore;
    }

    public int getAudioBeatType() {
        return audioBeatType;
    }

    public void setAudioBeatType(int type) {
        audioBeatType = type;
    }

    public int getAlgorithmProcess() {
        return algorithmProcess;
    }

    public void setAlgorithmProcess(int process) {
        algorithmProcess = process;
    }

    /** Filter strength on the keyframe scale 0..70 (the clip's 0..100 times 70/100), as keyframes store it. */
    public int getCurrentKeyframeFilterValue() {
        // Multiplying before dividing keeps integer precision: 50 gives 35 and 99 gives 69, where
        // 99 / 100 * 70 would give 0.
        return mFilterValue * 70 / 100;
    }

    /** Alpha as 0..1. */
    public double getCurrentKeyframeAlpha() {
        // alpha is inherited from the base clip; 255 gives 1.0 and 128 about 0.502.
        return alpha / 255.0;
    }

    /** Brightness, contrast, white temperature, vignette, saturation, vibrance. */
    public List<Double> getCurrentKeyframeAdjustValue() {
        // Built fresh on each call, so changing the list doesn't touch the clip; each value's
        // meaning is its index.
        List<Double> list = new ArrayList<>();
        list.add(mBrightness);
        list.add(mColorConstrast);
        list.add(mWhiteBalanceTemperature);
        list.add(mVignette);
        list.add(mColorSaturation);
        list.add(mVibrance);
        return list;
    }

    public double getCurrentKeyFrameVolume() {
        return volume;
    }

    public PointF getCurrentMaskKeyFrameCenter() {
        // A new point on each call, so changing it leaves the mask center fields alone.
        return new PointF(maskCenterX, maskCenterY);
    }

    public SizeF getCurrentMaskKeyFrameScale() {
        // Also a new object each call, built from the two mask scale fields.
        return new SizeF(maskScaleX, maskScaleY);
    }

    public double getCurrentMaskKeyFrameRotate() {
        return maskAngle;
    }
}
