package app.billing;

import app.ui.base2.BasePresenter;
import app.ui.base2.BasePresenterHolder;

/**
 * The type Purchase presenter base.
 *
 */
public abstract class PurchasePresenterBase extends BasePresenter<PurchaseCallback, BasePresenterHolder> {

    /** The bound view, or null before one is bound. */
    public PurchaseCallback getView() {
        return getLiveDataValue();
    }
}
