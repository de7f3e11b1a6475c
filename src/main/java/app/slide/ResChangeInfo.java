package app.slide;

import android.graphics.Bitmap;

/** A watermark change: its bitmap and where it goes (0 bottom-right, 1 bottom-left, 2 top-right, 3 top-left). */
public class ResChangeInfo {
    public Bitmap bitmap;
    public int position;

    public ResChangeInfo() {
    }

    public ResChangeInfo(Bitmap bitmap, int position) {
        this.bitmap = bitmap;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
