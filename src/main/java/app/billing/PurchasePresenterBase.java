package app.billing;

import app.ui.base2.BasePresenter;

/**
 * The type Purchase presenter base.
 *
 */
public abstract class PurchasePresenterBase extends BasePresenter<PurchaseCallback> {
}
