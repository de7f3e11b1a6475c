/*
 * Declares how sticker views are made and kept in a ViewGroup. createSticker builds a view from a
 * Context, and addSticker and removeSticker put it into or take it out of a container. copySticker
 * and restoreSticker return a new view from an existing one or from a saved IStickerConfig, and
 * both may throw IOException. The enable and border setters apply at component level, and
 * drawFrame renders one sticker at a time and size.
 */
package com.calnonex.component.base.component.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import com.calnonex.component.base.bmppool.UFBitmapPool;

/**
 * A sticker component: creates, copies, restores and draws sticker views over a container.
 */
public interface IStickerComponent {

    void addSticker(ViewGroup container, IStickerView stickerView);

    IStickerView copySticker(ViewGroup container, IStickerView stickerView) throws java.io.IOException;

    IStickerView createSticker(Context context);

    Bitmap drawFrame(IStickerView stickerView, long timeUs, int w, int h);

    void enableCopyOption(boolean isEnableCp);

    void enableDeleteOption(boolean isEnableDel);

    void enableFullScreenGesture(boolean enable);

    void enableScaleOption(boolean isEnableScale);

    void removeSticker(ViewGroup container, IStickerView stickerView);

    IStickerView restoreSticker(ViewGroup container, IStickerConfig config) throws java.io.IOException;

    void setStickerBorderColor(int color);

    void setStickerBorderWidth(int w);

    void setStickerBorderIcon(int l, int t, int r, int b);


    UFBitmapPool getBmpPool();

    void setBmpPool(UFBitmapPool pool);

    /** The bitmap pool a component uses unless it keeps its own: the shared pool, one per component. */
    final class DefaultImpls {
        /**
         * Kept per component in a WeakHashMap, so it does not keep components alive; with no
         * entry, or a null one, getBmpPool returns UFBitmapPool.getInstance().
         */
        private static final java.util.Map<IStickerComponent, UFBitmapPool> POOLS = new java.util.WeakHashMap<>();

        private DefaultImpls() {
        }

        public static synchronized UFBitmapPool getBmpPool(IStickerComponent component) {
            UFBitmapPool pool = POOLS.get(component);
            return pool != null ? pool : UFBitmapPool.getInstance();
        }

        public static synchronized void setBmpPool(IStickerComponent component, UFBitmapPool pool) {
            POOLS.put(component, pool);
        }
    }
}
