// Stand-in for the MV engine's static element bean: the local image and thumbnail paths of a template cell.
package com.cydelor.mvengine.bean;

public class StaticElement {
    public String localImageTargetPath;
    public String localImageEffectPath;
    public String localVideoThumbPath;

    public String getLocalImageTargetPath() {
        return localImageTargetPath;
    }

    public void setLocalImageEffectPath(String path) {
        this.localImageEffectPath = path;
    }

    public void setLocalVideoThumbPath(String path) {
        this.localVideoThumbPath = path;
    }
}
