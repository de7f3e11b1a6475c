package market.sticker;

import app.ui.base2.BasePresenter;
import app.ui.base2.BasePresenterHolder;
import app.ui.base2.BaseView;

/**
 * Presenter with no behaviour, used only to satisfy StickerBaseFragment's type parameter.
 */
public final class StickerPlaceholderPresenter extends BasePresenter<BaseView, BasePresenterHolder> {
}
