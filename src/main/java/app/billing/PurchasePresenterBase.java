package app.billing;

import mvp.BasePresenter;

/**
 * The type Purchase presenter base.
 *
 */
public abstract class PurchasePresenterBase extends BasePresenter<PurchaseCallback> {
}
