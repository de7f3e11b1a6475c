package app.billing2;

import app.ui.base2.BasePresenter;

public abstract class BillingPresenterBase extends BasePresenter<BillingView> {
}
