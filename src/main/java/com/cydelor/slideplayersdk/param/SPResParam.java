package com.cydelor.slideplayersdk.param;

/**
 * A resource handed to the slide engine for one layer. Resource types: 0 none, 1 image,
 * 2 image frame, 3 video, 4 audio, 5 text, 6 AE text, 7 key-value.
 */
public abstract class SPResParam {
    public int layerId;
    public String resId;
    public String path;

    public abstract int getResType();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + getResType() + ", layerId=" + layerId + ", resId=" + resId
                + ", path=" + path + "}";
    }
}
