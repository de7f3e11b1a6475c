/*
 * Declares the shared clip state as paired accessors. Each annotation names the JSON key; the
 * getter and setter for one property carry the same name, which is how they are paired. Clip
 * implements every method by reading or writing one field. Clip fields with no accessor pair here,
 * such as nativeRef, writeback, infiniteLength and smartParam, have no key declared in this
 * interface.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.diff.annotation.AccessorType;
import com.cydalin.mid.diff.annotation.DiffBean;
import com.cydalin.mid.diff.annotation.DiffInterface;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;

import java.util.List;

/**
 * Diff/serialization interface of the state every clip shares; the name of each accessor is its key
 * in the project JSON.
 */
@DiffBean
@DiffInterface
public interface IClip {
    /**
     * Clip.copyState skips this key, so copies keep the mid their constructor was given.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mid")
    int getMid();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mid")
    void setMid(int value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "type")
    int getType();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "type")
    void setType(int value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mPath")
    String getPath();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mPath")
    void setPath(String value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mDes")
    String getDes();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mDes")
    void setDes(String value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mName")
    String getName();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mName")
    void setName(String value);

    /**
     * Timeline start in frames; Clip.getEndPosition adds the inclusive trim length to it.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "position")
    long getPosition();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "position")
    void setPosition(long value);

    /**
     * Frame range shown from the source. A trim of (10, 39) is 30 frames, since both ends count.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "trimRange")
    TimeRange getTrimRange();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "trimRange")
    void setTrimRange(TimeRange value);

    /**
     * Full source range; Clip.getLength returns its inclusive length, not the trim length.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "contentRange")
    TimeRange getContentRange();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "contentRange")
    void setContentRange(TimeRange value);

    /**
     * The key keeps the field's m prefix though the methods drop it; the same holds for mUiLevel,
     * mPath, mDes, mName and mFrameRate.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mLevel")
    int getLevel();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mLevel")
    void setLevel(int value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "mUiLevel")
    int getUiLevel();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mUiLevel")
    void setUiLevel(int value);

    /**
     * A value above 0 makes BraviNixHelper.getTrackTypeByClipType return track type 9.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "fatherMid")
    int getFatherMid();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "fatherMid")
    void setFatherMid(int value);

    /**
     * A new Clip starts at 30/1.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mFrameRate")
    Rational getFrameRate();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mFrameRate")
    void setFrameRate(Rational value);

    /**
     * A new Clip starts centred at (0.5, 0.5) with scale (1, 1).
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "transformCenter")
    PointF getTransformCenter();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "transformCenter")
    void setTransformCenter(PointF value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "transformScale")
    SizeF getTransformScale();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "transformScale")
    void setTransformScale(SizeF value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "transformAngle")
    double getTransformAngle();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "transformAngle")
    void setTransformAngle(double value);

    /**
     * A new Clip starts at 255.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "alpha")
    int getAlpha();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "alpha")
    void setAlpha(int value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "blendMode")
    int getBlendMode();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "blendMode")
    void setBlendMode(int value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "marginMode")
    int getMarginMode();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "marginMode")
    void setMarginMode(int value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "animation")
    String getAnimation();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "animation")
    void setAnimation(String value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "inAnimation")
    String getInAnimation();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "inAnimation")
    void setInAnimation(String value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "outAnimation")
    String getOutAnimation();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "outAnimation")
    void setOutAnimation(String value);

    /**
     * Times are doubles here; Clip also offers int overloads that write the same fields.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "animationTime")
    double getAnimationTime();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "animationTime")
    void setAnimationTime(double value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "inAnimationTime")
    double getInAnimationTime();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "inAnimationTime")
    void setInAnimationTime(double value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "outAnimationTime")
    double getOutAnimationTime();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "outAnimationTime")
    void setOutAnimationTime(double value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "animationType")
    int getAnimationType();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "animationType")
    void setAnimationType(int value);

    /**
     * Clip.copyState gives a copy a new list of copied entries rather than sharing this one.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mKeyFrameInfoList")
    List<KeyFrameInfo> getKeyFrameInfoList();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mKeyFrameInfoList")
    void setKeyFrameInfoList(List<KeyFrameInfo> value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "materialId")
    String getMaterialId();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "materialId")
    void setMaterialId(String value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "materialName")
    String getMaterialName();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "materialName")
    void setMaterialName(String value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "materialGroupId")
    String getMaterialGroupId();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "materialGroupId")
    void setMaterialGroupId(String value);

    /**
     * Uses a get-style name for a boolean; Clip also exposes isMaterialPro for the same field.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "materialPro")
    boolean getMaterialPro();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "materialPro")
    void setMaterialPro(boolean value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "materialType")
    int getMaterialType();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "materialType")
    void setMaterialType(int value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "proTrailData")
    String getProTrailData();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "proTrailData")
    void setProTrailData(String value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "coverImageUri")
    String getCoverImageUri();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "coverImageUri")
    void setCoverImageUri(String value);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "buryPoint")
    String getBuryPoint();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "buryPoint")
    void setBuryPoint(String value);

}
