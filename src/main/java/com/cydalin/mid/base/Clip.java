/*
 * Base model shared by every timeline clip type: placement, trim and source ranges, transform,
 * animation, keyframe, material and engine-handle data, exposed through the IClip accessors.
 * Copying runs through the copy constructors, which first build defaults with Clip(int) and then
 * overwrite them with copyState, so the new clip gets its own ranges, transforms, keyframe entries
 * and smart-parameter list. Lengths and the end position derive from the inclusive trimRange. The
 * frame and time conversions scale by getSpeedFloat, which returns 1 here unless a subclass
 * overrides it.
 */
package com.cydalin.mid.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every clip on the timeline. Frames are the unit of positions and ranges: a clip sits at
 * {@code position} on its track level and shows the source frames {@code trimRange} (both ends
 * inclusive) out of {@code contentRange}. T is the concrete clip class, returned by copy().
 */
public abstract class Clip<T> implements IClip, ICopying<T>, Comparable<Clip> {
    /**
     * copyState does not copy this, so each copy keeps the mid its constructor received.
     */
    protected int mid;
    /**
     * isKeyFrameAddable decides from this value.
     */
    public int type;
    protected String mPath;
    protected String mDes;
    protected String mName;
    /**
     * Timeline frame where the clip starts; getEndPosition adds the trim length to it.
     */
    protected long position;
    protected TimeRange trimRange;
    protected TimeRange contentRange;
    /**
     * First sort key in compareTo; mUiLevel is stored and copied on its own and takes no part in
     * ordering.
     */
    protected int mLevel;
    protected int mUiLevel;
    /**
     * BraviNixHelper.getTrackTypeByClipType treats any value above 0 as an attached clip and
     * returns track type 9.
     */
    protected int fatherMid;
    protected Rational mFrameRate;
    protected PointF transformCenter;
    protected SizeF transformScale;
    protected double transformAngle;
    protected int alpha;
    protected int marginMode;
    protected String animation;
    protected String inAnimation;
    protected String outAnimation;
    protected double animationTime;
    protected double inAnimationTime;
    protected double outAnimationTime;
    protected int animationType;
    /**
     * Never shared after copyState: the copy gets a new list of copied entries.
     */
    protected List<KeyFrameInfo> mKeyFrameInfoList;
    protected String materialId;
    protected String materialName;
    protected String materialGroupId;
    protected boolean materialPro;
    protected int materialType;
    protected String proTrailData;
    protected String coverImageUri;
    /**
     * buryPoint and writeback are two separate fields declared on one line; writeback has its own
     * accessors further down and has no IClip accessor.
     */
    protected String buryPoint;    protected boolean writeback;
    protected boolean infiniteLength;

    /**
     * copyState does not copy this, so a clip made through Clip(T) keeps the 0 from Clip(int).
     */
    protected long nativeRef;
    protected int blendMode;
    protected boolean template;
    protected boolean transformLocked;
    protected boolean transformEnable = true;
    protected boolean proTrial;
    /**
     * Kept non-null by setSmartParam and copyState, which both turn null into an empty list.
     */
    protected ArrayList<String> smartParam = new ArrayList<>();
    /**
     * Null until set; getOriginFrameRate then falls back to mFrameRate.
     */
    protected Rational originFrameRate;

    protected Clip(int mid) {
        this.mid = mid;
        // Both ranges start at (0, 0). Because the ends are inclusive, getTrimLength reports 1
        // frame for a fresh clip, not 0.
        trimRange = new TimeRange(0, 0);
        contentRange = new TimeRange(0, 0);
        // frames per second as num/den, the way the timeline, thumbnails and export read it
        mFrameRate = new Rational(30, 1);
        transformCenter = new PointF(0.5, 0.5);
        transformScale = new SizeF(1f, 1f);
        alpha = 255;
        mKeyFrameInfoList = new ArrayList<>();
    }

    protected Clip(int mid, String path) {
        this(mid);
        mPath = path;
    }

    /**
     * A new clip with its own mid and a copy of the other clip's shared state.
     */
    protected Clip(int mid, T other) {
        // this(other) copies other's mid too, so the mid must be overwritten after it.
        this(other);
        this.mid = mid;
    }

    protected Clip(T other) {
        // Builds the defaults under other's mid first, then copyState overwrites them. Fields
        // copyState skips, such as nativeRef, keep their Clip(int) values.
        this(((Clip<?>) other).mid);
        copyState((Clip<?>) other, this);
    }

    /** Copies the state every clip shares (not the mid) from o into c. */
    public static void copyState(Clip<?> o, Clip<?> c) {
        c.type = o.type;
        c.mPath = o.mPath;
        c.mDes = o.mDes;
        c.mName = o.mName;
        c.position = o.position;
        // Ranges, frame rates and transforms are copied, not shared, so trimming the copy leaves
        // the source untouched. Strings and numbers are plain assignments.
        c.trimRange = o.trimRange == null ? null : o.trimRange.copy();
        c.contentRange = o.contentRange == null ? null : o.contentRange.copy();
        c.mLevel = o.mLevel;
        c.mUiLevel = o.mUiLevel;
        c.fatherMid = o.fatherMid;
        c.mFrameRate = o.mFrameRate == null ? null : o.mFrameRate.copy();
        c.transformCenter = o.transformCenter == null ? null : o.transformCenter.copy();
        c.transformScale = o.transformScale == null ? null : o.transformScale.copy();
        c.transformAngle = o.transformAngle;
        c.alpha = o.alpha;
        c.marginMode = o.marginMode;
        c.animation = o.animation;
        c.inAnimation = o.inAnimation;
        c.outAnimation = o.outAnimation;
        c.animationTime = o.animationTime;
        c.inAnimationTime = o.inAnimationTime;
        c.outAnimationTime = o.outAnimationTime;
        c.animationType = o.animationType;
        // The copy always gets a fresh list. It is empty when the source list was null; otherwise
        // each keyframe is copied with KeyFrameInfo.copy().
        c.mKeyFrameInfoList = new ArrayList<>();
        if (o.mKeyFrameInfoList != null) {
            for (KeyFrameInfo info : o.mKeyFrameInfoList) c.mKeyFrameInfoList.add(info.copy());
        }
        c.materialId = o.materialId;
        c.materialName = o.materialName;
        c.materialGroupId = o.materialGroupId;
        c.materialPro = o.materialPro;
        c.materialType = o.materialType;
        c.proTrailData = o.proTrailData;
        c.coverImageUri = o.coverImageUri;
        c.buryPoint = o.buryPoint;
        c.writeback = o.writeback;
        c.infiniteLength = o.infiniteLength;
        c.blendMode = o.blendMode;
        c.template = o.template;
        c.transformLocked = o.transformLocked;
        c.transformEnable = o.transformEnable;
        c.proTrial = o.proTrial;
        c.smartParam = o.smartParam == null ? new ArrayList<>() : new ArrayList<>(o.smartParam);
        c.originFrameRate = o.originFrameRate == null ? null : o.originFrameRate.copy();
    }

    @Override
    public int getMid() {
        return mid;
    }

    @Override
    public void setMid(int value) {
        this.mid = value;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int value) {
        this.type = value;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public void setPath(String value) {
        this.mPath = value;
    }

    @Override
    public String getDes() {
        return mDes;
    }

    @Override
    public void setDes(String value) {
        this.mDes = value;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String value) {
        this.mName = value;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void setPosition(long value) {
        this.position = value;
    }

    /**
     * Returns the live range, so changing its ends changes this clip's trim and the lengths
     * derived from it.
     */
    @Override
    public TimeRange getTrimRange() {
        return trimRange;
    }

    @Override
    public void setTrimRange(TimeRange value) {
        // Stores the given object as is. A range object shared with another clip would move both
        // clips.
        this.trimRange = value;
    }

    @Override
    public TimeRange getContentRange() {
        return contentRange;
    }

    @Override
    public void setContentRange(TimeRange value) {
        this.contentRange = value;
    }

    @Override
    public int getLevel() {
        return mLevel;
    }

    @Override
    public void setLevel(int value) {
        this.mLevel = value;
    }

    @Override
    public int getUiLevel() {
        return mUiLevel;
    }

    @Override
    public void setUiLevel(int value) {
        this.mUiLevel = value;
    }

    @Override
    public int getFatherMid() {
        return fatherMid;
    }

    @Override
    public void setFatherMid(int value) {
        this.fatherMid = value;
    }

    @Override
    public Rational getFrameRate() {
        return mFrameRate;
    }

    @Override
    public void setFrameRate(Rational value) {
        this.mFrameRate = value;
    }

    @Override
    public PointF getTransformCenter() {
        return transformCenter;
    }

    @Override
    public void setTransformCenter(PointF value) {
        this.transformCenter = value;
    }

    @Override
    public SizeF getTransformScale() {
        return transformScale;
    }

    @Override
    public void setTransformScale(SizeF value) {
        this.transformScale = value;
    }

    @Override
    public double getTransformAngle() {
        return transformAngle;
    }

    @Override
    public void setTransformAngle(double value) {
        this.transformAngle = value;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int value) {
        this.alpha = value;
    }

    @Override
    public int getMarginMode() {
        return marginMode;
    }

    @Override
    public void setMarginMode(int value) {
        this.marginMode = value;
    }

    @Override
    public String getAnimation() {
        return animation;
    }

    @Override
    public void setAnimation(String value) {
        this.animation = value;
    }

    @Override
    public String getInAnimation() {
        return inAnimation;
    }

    @Override
    public void setInAnimation(String value) {
        this.inAnimation = value;
    }

    @Override
    public String getOutAnimation() {
        return outAnimation;
    }

    @Override
    public void setOutAnimation(String value) {
        this.outAnimation = value;
    }

    @Override
    public double getAnimationTime() {
        return animationTime;
    }

    @Override
    public void setAnimationTime(double value) {
        this.animationTime = value;
    }

    @Override
    public double getInAnimationTime() {
        return inAnimationTime;
    }

    @Override
    public void setInAnimationTime(double value) {
        this.inAnimationTime = value;
    }

    @Override
    public double getOutAnimationTime() {
        return outAnimationTime;
    }

    @Override
    public void setOutAnimationTime(double value) {
        this.outAnimationTime = value;
    }

    @Override
    public int getAnimationType() {
        return animationType;
    }

    @Override
    public void setAnimationType(int value) {
        this.animationType = value;
    }

    @Override
    public List<KeyFrameInfo> getKeyFrameInfoList() {
        // Returns the live list; adding or removing through it changes the clip's keyframes.
        return mKeyFrameInfoList;
    }

    @Override
    public void setKeyFrameInfoList(List<KeyFrameInfo> value) {
        this.mKeyFrameInfoList = value;
    }

    @Override
    public String getMaterialId() {
        return materialId;
    }

    @Override
    public void setMaterialId(String value) {
        this.materialId = value;
    }

    @Override
    public String getMaterialName() {
        return materialName;
    }

    @Override
    public void setMaterialName(String value) {
        this.materialName = value;
    }

    @Override
    public String getMaterialGroupId() {
        return materialGroupId;
    }

    @Override
    public void setMaterialGroupId(String value) {
        this.materialGroupId = value;
    }

    @Override
    public boolean getMaterialPro() {
        return materialPro;
    }

    @Override
    public void setMaterialPro(boolean value) {
        this.materialPro = value;
    }

    @Override
    public int getMaterialType() {
        return materialType;
    }

    @Override
    public void setMaterialType(int value) {
        this.materialType = value;
    }

    @Override
    public String getProTrailData() {
        return proTrailData;
    }

    @Override
    public void setProTrailData(String value) {
        this.proTrailData = value;
    }

    @Override
    public String getCoverImageUri() {
        return coverImageUri;
    }

    @Override
    public void setCoverImageUri(String value) {
        this.coverImageUri = value;
    }

    @Override
    public String getBuryPoint() {
        return buryPoint;
    }

    @Override
    public void setBuryPoint(String value) {
        this.buryPoint = value;
    }
    /**
     * Replaces the SizeF instead of changing it, so a scale fetched earlier with getTransformScale
     * no longer belongs to this clip.
     */
    public void setTransformScale(float scaleX, float scaleY) {
        transformScale = new SizeF(scaleX, scaleY);
    }

    public void setTransformCenter(double x, double y) {
        transformCenter = new PointF(x, y);
    }

    /** First source frame shown. */
    public long getStart() {
        return trimRange.mStart;
    }

    /** Last source frame shown (inclusive). */
    public long getEnd() {
        return trimRange.mEnd;
    }

    /** Number of frames the clip takes on its track. */
    public long getTrimLength() {
        // Ends are inclusive: trimRange (10, 39) gives 39 - 10 + 1 = 30 frames. A null range
        // counts as 0.
        return trimRange == null ? 0 : trimRange.mEnd - trimRange.mStart + 1;
    }

    /** Number of frames of the source. */
    public long getContentLength() {
        // Same inclusive count over contentRange: (0, 299) gives 300 frames.
        return contentRange == null ? 0 : contentRange.mEnd - contentRange.mStart + 1;
    }

    public long getLength() {
        // Length here means the source length, not the trimmed length on the track.
        return getContentLength();
    }

    /** First timeline frame after the clip. */
    public long getEndPosition() {
        // Exclusive end: position 100 with a 30-frame trim gives 130. BraviNixHelper.isClipCover
        // finds no overlap for another clip that starts at 130.
        return position + getTrimLength();
    }

    /** A clip without a source length (image, text, effect) can be trimmed out without bound. */
    public boolean isInfiniteLength() {
        return infiniteLength;
    }

    public void setInfiniteLength(boolean infiniteLength) {
        this.infiniteLength = infiniteLength;
    }

    public boolean isWriteback() {
        return writeback;
    }

    /**
     * Returns the same flag as isWriteback, under a get-style name.
     */
    public boolean getWriteback() {
        return writeback;
    }

    public void setWriteback(boolean writeback) {
        this.writeback = writeback;
    }

    /**
     * These int overloads write the same double fields as the IClip setters; a call with an int
     * argument resolves to them.
     */
    public void setInAnimationTime(int time) {
        inAnimationTime = time;
    }

    public void setOutAnimationTime(int time) {
        outAnimationTime = time;
    }

    public void setAnimationTime(int time) {
        animationTime = time;
    }

    public void clearAnimation() {
        // The duration is reset together with the name, leaving the pair as it is on a new clip.
        animation = null;
        animationTime = 0;
    }

    public void clearInAnimation() {
        inAnimation = null;
        inAnimationTime = 0;
    }

    public void clearOutAnimation() {
        outAnimation = null;
        outAnimationTime = 0;
    }

    public boolean isMaterialPro() {
        return materialPro;
    }

    /** The keyframe whose timeline position is the nearest at or before the given frame. */
    protected KeyFrameInfo keyFrameAt(long timeLinePos) {
        KeyFrameInfo found = null;
        if (mKeyFrameInfoList == null) return null;
        for (KeyFrameInfo info : mKeyFrameInfoList) {
            // Example: keyframes at 0, 40 and 80 with timeLinePos 50 make 0 and 40 qualify, and 40
            // wins. Because of >=, the later list entry wins between equal positions.
            if (info.getTimeLinePos() <= timeLinePos && (found == null || info.getTimeLinePos() >= found.getTimeLinePos())) {
                found = info;
            }
        }
        // When no keyframe lies at or before the frame, the first list entry is returned; an empty
        // list gives null.
        if (found == null && !mKeyFrameInfoList.isEmpty()) found = mKeyFrameInfoList.get(0);
        return found;
    }

    public void release() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{mid=" + mid + ", type=" + type + ", level=" + mLevel
                + ", position=" + position + ", trim=" + trimRange + "}";
    }

    /** Handle of the clip in the native engine; 0 before the engine made it. */
    public long getNativeRef() {
        return nativeRef;
    }

    public void setNativeRef(long nativeRef) {
        this.nativeRef = nativeRef;
    }

    public void setId(int id) {
        // Same as setMid.
        setMid(id);
    }

    /** Playback speed; 1 for clips that have none. */
    public float getSpeedFloat() {
        // The four conversions below scale by this value; at 1 they return their input unchanged.
        return 1f;
    }

    /** Source frame shown at a frame of the clip's own (render) time. */
    public double renderFrameToSourceFrame(double renderFrame) {
        // Example at speed 2: render frame 15 maps to source frame 30.
        return renderFrame * getSpeedFloat();
    }

    public double sourceFrameToRenderFrame(double sourceFrame) {
        float speed = getSpeedFloat();
        // A speed of 0 would divide by zero, so the input is returned unchanged instead.
        return speed == 0 ? sourceFrame : sourceFrame / speed;
    }

    public double renderTimeToSourceTime(double renderTime) {
        // Same scaling as the frame form, applied to a time value.
        return renderTime * getSpeedFloat();
    }

    public double sourceTimeToRenderTime(double sourceTime) {
        float speed = getSpeedFloat();
        return speed == 0 ? sourceTime : sourceTime / speed;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public boolean getTransformLocked() {
        return transformLocked;
    }

    public void setTransformLocked(boolean locked) {
        transformLocked = locked;
    }

    public boolean getTransformEnable() {
        return transformEnable;
    }

    public void setTransformEnable(boolean enable) {
        transformEnable = enable;
    }

    public boolean isProTrial() {
        return proTrial;
    }

    public void setProTrial(boolean proTrial) {
        this.proTrial = proTrial;
    }

    public ArrayList<String> getSmartParam() {
        // Returns the live list; changes made through it alter the clip.
        return smartParam;
    }

    public void setSmartParam(ArrayList<String> params) {
        // Copies the caller's list, so later changes to that list do not reach the clip; null
        // becomes an empty list.
        smartParam = params == null ? new ArrayList<>() : new ArrayList<>(params);
    }

    /** Drops the smart parameters stored under key. */
    public void clearSmartParam(String key) {
        if (smartParam == null || key == null) return;
        // Prefix match: key "a" removes both "a:1" and "ab", so a key that is a prefix of another
        // key removes that key's entries too. Null entries are kept.
        smartParam.removeIf(p -> p != null && p.startsWith(key));
    }

    /** Frame rate of the source before it was fitted to the project. */
    public Rational getOriginFrameRate() {
        return originFrameRate != null ? originFrameRate : mFrameRate;
    }

    public void setOriginFrameRate(Rational rate) {
        originFrameRate = rate;
    }

    /** Whether keyframes can be put on this clip: media, text, sticker and template clips. */
    public boolean isKeyFrameAddable() {
        return type != 3 && type != 6 && type != 15 && type != 17 && type != 4 && type != 18;
    }

    public PointF getCurrentKeyFrameCenter() {
        // These base versions return the static transform fields, not a value read from the
        // keyframe list.
        return transformCenter;
    }

    public SizeF getCurrentKeyFrameScale() {
        return transformScale;
    }

    public double getCurrentKeyFrameRotate() {
        return transformAngle;
    }

    /** Orders clips by level, then by position. */
    @Override
    public int compareTo(Clip other) {
        // Sorting puts every level 0 clip before any level 1 clip. Within a level clips run by
        // position, and equal level and position compare as 0.
        if (mLevel != other.mLevel) return Integer.compare(mLevel, other.mLevel);
        return Long.compare(position, other.position);
    }
}
