/*
 * Abstract fragment base bound to the empty sticker placeholder presenter.
 */
package market.sticker;

import base.BaseFragment;

public abstract class StickerBaseFragment extends BaseFragment<StickerPlaceholderPresenter> {
}
