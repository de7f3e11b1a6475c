/*
 * Presenter with no behavior of its own, typed over a plain Object view.
 */
package market.sticker;

import mvp.BasePresenter;

public final class StickerPlaceholderPresenter extends BasePresenter<Object> {
}
