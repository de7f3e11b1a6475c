/*
 * Holds one stored music entry as plain public fields. The cover image is kept as compressed JPEG
 * bytes rather than a Bitmap, so it can be written as a blob and decoded again on demand.
 */
package music.local;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class MusicLocal {
    public String resourceId;
    public String path;
    public String mimeType;
    public Long duration;
    public String title;
    public byte[] bitmapBytes;

    public Bitmap getBitmap() {
        if (bitmapBytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
    }

    public long getDuration() {
        return duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getTitle() {
        return title;
    }

    public void setBitmap(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 50 of 100 gives a smaller stored blob; a null bitmap returns early and leaves
        // any existing bytes unchanged.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        bitmapBytes = baos.toByteArray().clone();
    }
}
