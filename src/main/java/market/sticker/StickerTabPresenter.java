/*
 * Presenter contract for the tab screen; loadData starts fetching categories.
 */
package market.sticker;

import mvp.BasePresenter;

public abstract class StickerTabPresenter extends BasePresenter<StickerTabView> {
    public abstract void loadData();
}
