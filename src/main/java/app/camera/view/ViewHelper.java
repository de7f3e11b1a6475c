package app.camera.view;

/**
 * Camera screen state shared between its panels: whether an AR sticker is currently selected.
 */
public final class ViewHelper {
    private static final ViewHelper INSTANCE = new ViewHelper();

    private volatile boolean stickerSelected;

    private ViewHelper() {
    }

    public static ViewHelper getInstance() {
        return INSTANCE;
    }

    public boolean isStickerSelected() {
        return stickerSelected;
    }

    public void setStickerSelected(boolean selected) {
        stickerSelected = selected;
    }
}
