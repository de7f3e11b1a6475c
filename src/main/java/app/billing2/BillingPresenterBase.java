package app.billing2;

import app.ui.base2.BasePresenter;
import app.ui.base2.BasePresenterHolder;

public abstract class BillingPresenterBase extends BasePresenter<BillingView, BasePresenterHolder> {

    /** The bound view, or null before one is bound. */
    public BillingView getMvpView() {
        return getLiveDataValue();
    }
}
