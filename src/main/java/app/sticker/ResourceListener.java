/*
 * Callback for a StickerFragment whose resources were updated.
 */
package app.sticker;

public interface ResourceListener {
    void onResourceUpdated(StickerFragment group);
}
