package app.callback;

/**
 * Handed to the camera's effect panels: asks the preview to draw again after an effect changed.
 */
public interface ProgressCallback {
    void refresh();

    /** The name the beauty panel calls it by. */
    default void onDone() {
        refresh();
    }
}
