/*
 * Adds the settings of a progress-bar clip to the shared Clip state: its shape, its colors, the
 * bar center, a thumbnail, and segment data with a style slug and trim length. The setters and
 * getters store and return the caller's objects as they are. Only InitClip makes independent
 * copies. The copying constructors and copy() call it after the superclass constructor has run, so
 * the Clip part is built before these fields are filled.
 */
package com.cydalin.mid.progress;

import com.cydalin.mid.base.ArrayF;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.IProgressClip;
import com.cydalin.mid.base.PointF;

public class ProgressClip extends Clip<ProgressClip> implements IProgressClip {
    private double radius;
    private int fillColor;
    private int bgColor;
    /**
     * Defaults to the midpoint (0.5, 0.5), and InitClip falls back to the same point when the
     * source has none.
     */
    private PointF progressBarCenter = new PointF(0.5, 0.5);
    private String thumbnailPath;
    private double thumbnailScale;
    private ArrayF originSegmentLengths;//progress
    private ArrayF segmentPoints;//progress
    private String styleSlug;//progress
    private long originTrimLength;//progress

    @Override
    public double getRadius() {
        return radius;
    }

    @Override
    public void setRadius(double radius) {
        this.radius = radius;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public int getBgColor() {
        return bgColor;
    }

    @Override
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    @Override
    public PointF getProgressBarCenter() {
        return progressBarCenter;
    }

    @Override
    public void setProgressBarCenter(PointF progressBarCenter) {
        // Keeps the caller's object itself, so later changes to it show up here. A null is stored
        // as is, but InitClip replaces it with the default when this clip is copied.
        this.progressBarCenter = progressBarCenter;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public double getThumbnailScale() {
        return thumbnailScale;
    }

    @Override
    public void setThumbnailScale(double thumbnailScale) {
        this.thumbnailScale = thumbnailScale;
    }


    @Override
    public ArrayF getOriginSegmentLengths() {
        // Returns the held reference, not a copy, so any change made through it alters this clip.
        return originSegmentLengths;
    }

    @Override
    public ProgressClip copy() {
        // Goes through the private constructor, which copies Clip state via super(copy) and then
        // this class's fields via InitClip.
        return new ProgressClip(this);
    }

    @Override
    public void setOriginSegmentLengths(ArrayF originSegmentLengths) {
        this.originSegmentLengths = originSegmentLengths;
    }

    @Override
    public ArrayF getSegmentPoints() {
        return segmentPoints;
    }

    @Override
    public void setSegmentPoints(ArrayF segmentPoints) {
        this.segmentPoints = segmentPoints;
    }

    @Override
    public String getStyleSlug() {
        return styleSlug;
    }

    @Override
    public void setStyleSlug(String styleSlug) {
        this.styleSlug = styleSlug;
    }

    @Override
    public long getOriginTrimLength() {
        return originTrimLength;
    }

    @Override
    public void setOriginTrimLength(long originTrimLength) {
        this.originTrimLength = originTrimLength;
    }

    public ProgressClip(int type) {
        super(type);
    }

    public ProgressClip(int type, String uuid) {
        super(type, uuid);
    }

    /**
     * Builds a clip of the given type from another clip: the superclass receives the type and
     * source, then InitClip fills the progress-specific fields.
     */
    public ProgressClip(int type, ProgressClip progressClip) {
        super(type, progressClip);
        InitClip(progressClip);
    }

    private ProgressClip(ProgressClip copy) {
        super(copy);
        InitClip(copy);
    }

    @Override
    public void InitClip(ProgressClip progressClip) {
        // Numbers, colors and strings are assigned directly. The center point and both arrays are
        // copied so the two clips do not share them.
        radius = progressClip.radius;
        fillColor = progressClip.fillColor;
        bgColor = progressClip.bgColor;
        if (null != progressClip.progressBarCenter) {
            progressBarCenter = progressClip.progressBarCenter.copy();
        } else {
            progressBarCenter = new PointF(0.5, 0.5);
        }
        thumbnailPath = progressClip.thumbnailPath;
        thumbnailScale = progressClip.thumbnailScale;
        styleSlug = progressClip.styleSlug;
        originTrimLength = progressClip.originTrimLength;
        // A null array in the source leaves this clip's current array in place rather than
        // clearing it. On a freshly constructed clip that field is still null.
        if (null != progressClip.segmentPoints) segmentPoints = progressClip.segmentPoints.copy();
        if (null != progressClip.originSegmentLengths)
            originSegmentLengths = progressClip.originSegmentLengths.copy();

    }

    @Override
    public void release() {

    }
}
