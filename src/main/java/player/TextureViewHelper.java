package player;

import android.graphics.Matrix;
import android.view.TextureView;

/**
 * Sizes a TextureView's video content with its transform matrix. A TextureView stretches the video
 * over the whole view; these scale it back to the video's aspect ratio.
 */
public final class TextureViewHelper {

    private TextureViewHelper() {
    }

    /** Back to the plain (stretched over the view) transform. */
    public static void resetTransform(TextureView view) {
        if (view != null)
            view.setTransform(new Matrix());
    }

    /**
     * Fits a videoWidth x videoHeight video inside an areaWidth x areaHeight area, centred in the
     * view, keeping the aspect ratio.
     */
    public static void fitVideo(TextureView view, int videoWidth, int videoHeight, float areaWidth, float areaHeight) {
        if (view == null || videoWidth <= 0 || videoHeight <= 0 || view.getWidth() <= 0 || view.getHeight() <= 0)
            return;
        float scale = Math.min(areaWidth / videoWidth, areaHeight / videoHeight);
        float shownW = videoWidth * scale;
        float shownH = videoHeight * scale;
        Matrix matrix = new Matrix();
        matrix.setScale(shownW / view.getWidth(), shownH / view.getHeight(), view.getWidth() / 2f, view.getHeight() / 2f);
        view.setTransform(matrix);
    }

    public static void setup(TextureView view, int videoWidth, int videoHeight, float areaWidth, float areaHeight) {
        fitVideo(view, videoWidth, videoHeight, areaWidth, areaHeight);
    }

    /** Fills the whole view with the video, keeping its aspect ratio (the overflow is cut off). */
    public static void setSurfaceSize(TextureView view, int videoWidth, int videoHeight) {
        if (view == null || videoWidth <= 0 || videoHeight <= 0 || view.getWidth() <= 0 || view.getHeight() <= 0)
            return;
        float scale = Math.max(view.getWidth() / (float) videoWidth, view.getHeight() / (float) videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / view.getWidth(), videoHeight * scale / view.getHeight(),
                view.getWidth() / 2f, view.getHeight() / 2f);
        view.setTransform(matrix);
    }

    /**
     * Zooms the current content about the view's centre by zoom; with keepAspect the worldRatio
     * (content width / height) is kept by scaling y by the same factor as x.
     */
    public static void applyScale(TextureView view, float zoom, float worldRatio, boolean keepAspect) {
        if (view == null || zoom <= 0)
            return;
        Matrix matrix = view.getTransform(new Matrix());
        float sy = keepAspect || worldRatio <= 0 ? zoom : zoom / worldRatio;
        matrix.postScale(zoom, sy, view.getWidth() / 2f, view.getHeight() / 2f);
        view.setTransform(matrix);
    }
}
