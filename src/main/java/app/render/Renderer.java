/*
 * Contract for drawing image frames at a set size, with a transform matrix and an optional bitmap
 * overlay, and for exposing the drawn result as a texture id. The nested listener is told when
 * each render begins and when it ends.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.RectF;

import frame.buffer.ImageFrame;

public interface Renderer {

    interface RenderListener {

        /**
         * render start
         *
         * @param renderer {@link Renderer}
         */
        void onRenderStart(Renderer renderer);

        /**
         * render end
         *
         * @param renderer {@link Renderer}
         */
        void onRenderEnd(Renderer renderer);
    }

    void setSize(int width, int height);

    void release();

    void render(ImageFrame frame);

    void setOverlayEnabled(boolean overlayEnabled);

    void setOverlay(Bitmap bitmap, RectF rect);

    void setMatrix(float[] matrix);

    int getTextureId();
}
