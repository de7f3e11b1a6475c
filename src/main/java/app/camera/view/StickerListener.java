package app.camera.view;

/**
 * Told when a camera sticker starts or stops loading, so the screen can show or hide its progress.
 */
public interface StickerListener {
    void onLoadingStateChanged(boolean isVisible);
}
