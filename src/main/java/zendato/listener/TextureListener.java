package zendato.listener;

import android.graphics.SurfaceTexture;

/**
 * Surface texture events, with sizes in pixels for the available and size-changed cases.
 */
public interface TextureListener {
    /**
     * This method is invoked when the surface texture associated with this TextureView is created.
     */
    void onTextureAvailable(SurfaceTexture surface, int width, int height);

    /**
     * Called when a new frame has been written to the surface texture.
     */
    void onTextureUpdated(SurfaceTexture surface);

    /**
     * This method is invoked when the surface texture associated with this TextureView changes size.
     */
    void onTextureSizeChanged(SurfaceTexture surface, int width, int height);

}
