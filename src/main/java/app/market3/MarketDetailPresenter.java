/*
 * Hands detail and package-detail requests to MarketDetailJob; results reach the caller only
 * through the listener passed in, never through this presenter.
 */
package app.market3;

import app.ui.base2.BasePresenterHolder;

public class MarketDetailPresenter extends BasePresenterHolder<MarketDetailPresenter2> {

    public void loadDetail(String resourceId, MarketDetailJob.DetailListener listener) {
        MarketDetailJob.startFetchDetail(listener, resourceId);
    }

    public void loadPackageDetail(int chipType, String packageId, MarketDetailJob.DetailListener listener) {
        MarketDetailJob.startFetchPackageDetail(listener, chipType, packageId);
    }
}
