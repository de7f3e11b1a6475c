/*
 * Binds the billing presenter chain to BillingView through BasePresenter.
 */
package app.billing2;

import mvp.BasePresenter;

public abstract class BillingPresenterBase extends BasePresenter<BillingView> {
}
