package app.callback;

/**
 * Handed to the camera's effect panels: asks the preview to draw again after an effect changed.
 */
public interface ProgressCallback {
    void refresh();
}
