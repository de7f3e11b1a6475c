/*
 * Declares the properties of a progress-bar clip for the diff annotations as Get/Set accessor
 * pairs, each pair sharing one property name, plus three unannotated methods. Colours are ints,
 * radius and thumbnail scale doubles, the centre a PointF, the segment data ArrayF values and the
 * original trim length a long.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.diff.annotation.AccessorType;
import com.cydalin.mid.diff.annotation.DiffBean;
import com.cydalin.mid.diff.annotation.DiffInterface;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;
import com.cydalin.mid.progress.ProgressClip;

/**
 * Diff interface of a progress-bar clip.
 */
@DiffBean
@DiffInterface
public interface IProgressClip {
    /**
     * Every pair below keeps the getter's return type equal to the setter's parameter and both
     * annotations on the same name; changing one side alone breaks that match, as with radius,
     * which is double in both.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "radius")
    double getRadius();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "radius")
    void setRadius(double radius);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "fillColor")
    int getFillColor();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "fillColor")
    void setFillColor(int fillColor);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "bgColor")
    int getBgColor();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "bgColor")
    void setBgColor(int bgColor);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "progressBarCenter")
    PointF getProgressBarCenter();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "progressBarCenter")
    void setProgressBarCenter(PointF progressBarCenter);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "thumbnailPath")
    String getThumbnailPath();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "thumbnailPath")
    void setThumbnailPath(String thumbnailPath);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "thumbnailScale")
    double getThumbnailScale();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "thumbnailScale")
    void setThumbnailScale(double thumbnailScale);

    /**
     * Both segment properties, lengths and points, travel as whole ArrayF values rather than
     * element by element.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "originSegmentLengths")
    ArrayF getOriginSegmentLengths();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "originSegmentLengths")
    void setOriginSegmentLengths(ArrayF originSegmentLengths);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "segmentPoints")
    ArrayF getSegmentPoints();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "segmentPoints")
    void setSegmentPoints(ArrayF segmentPoints);

    @DiffPropertyAccessor(type = AccessorType.Get, name = "styleSlug")
    String getStyleSlug();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "styleSlug")
    void setStyleSlug(String styleSlug);

    /**
     * originTrimLength is the only long among these properties.
     */
    @DiffPropertyAccessor(type = AccessorType.Get, name = "originTrimLength")
    long getOriginTrimLength();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "originTrimLength")
    void setOriginTrimLength(long originTrimLength);

    /**
     * copy, InitClip and release carry no accessor annotation, and copy returns the concrete
     * ProgressClip instead of the interface type.
     */
    ProgressClip copy();

    void InitClip(ProgressClip clip);

    void release();
}
