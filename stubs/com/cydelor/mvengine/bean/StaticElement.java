// Stand-in for the MV engine's static element bean: the local image and thumbnail paths of a template cell.
package com.cydelor.mvengine.bean;

public class StaticElement {
    public String localImageTargetPath;
    public String localImageEffectPath;
    public String localVideoThumbPath;
    public String strokeImgPath;

    public String getLocalImageTargetPath() {
        return localImageTargetPath;
    }

    public void setLocalImageEffectPath(String path) {
        this.localImageEffectPath = path;
    }

    public void setLocalVideoThumbPath(String path) {
        this.localVideoThumbPath = path;
    }

    public String getStrokeImgPath() {
        return strokeImgPath;
    }

    /** Exchanges the media and outline of two cells. */
    public void swap(StaticElement other) {
        String target = localImageTargetPath, effect = localImageEffectPath, thumb = localVideoThumbPath, stroke = strokeImgPath;
        localImageTargetPath = other.localImageTargetPath;
        localImageEffectPath = other.localImageEffectPath;
        localVideoThumbPath = other.localVideoThumbPath;
        strokeImgPath = other.strokeImgPath;
        other.localImageTargetPath = target;
        other.localImageEffectPath = effect;
        other.localVideoThumbPath = thumb;
        other.strokeImgPath = stroke;
    }
}
