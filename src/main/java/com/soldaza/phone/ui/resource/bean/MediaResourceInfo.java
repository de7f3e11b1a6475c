package com.soldaza.phone.ui.resource.bean;

import android.graphics.Bitmap;

import com.cydalin.mid.base.RectF;

import java.io.Serializable;
import java.util.Objects;

/**
 * A media file (video, image, audio, or a downloadable stock item) as the pickers list it and hand
 * it to the editor.
 */
public class MediaResourceInfo implements Serializable {

    public String id;
    public String onlyKey;
    public String name;
    public String path;
    /** Path of the source before a conversion (transcode, crop). */
    public String orgPath;
    public String coverPath;
    public transient Bitmap coverBitmap;
    public String mimeType;
    public int type;
    /** Where it came from (album, stock, recording ...). */
    public int source;
    public int audioType;
    public long duration;
    public long startUs;
    public long endUs;
    public long lastModifiedTime;
    /** Position in the selection, from 1; 0 when not selected. */
    public int index;
    public boolean isPro;
    public boolean isNeedDown;
    public boolean isDownloading;
    public boolean isDamaged;
    public boolean isNeedSegmentation;
    public String version;
    public String md5;
    /** Volume of the video's sound in percent. */
    public int videoVolume = 100;
    /** The crop the picker set on a photo; an empty rectangle is no crop. */
    public RectF mCropRect = new RectF();

    public String getId() {
        return id;
    }

    public String getOnlyKey() {
        return onlyKey;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public long getDuration() {
        return duration;
    }

    /** The same file with the same range. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaResourceInfo)) return false;
        MediaResourceInfo other = (MediaResourceInfo) o;
        return Objects.equals(path, other.path) && startUs == other.startUs && endUs == other.endUs;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, startUs, endUs);
    }
}
