/*
 * Screen callbacks for load results and tab changes, relayed by the presenter.
 */
package app.market6;

import app.ui.base2.BaseView;

public interface MarketListDetailView extends BaseView {
    void onLoadStateChanged( boolean empty,  String source);

    void onTabSelected(boolean isAllTab,  int typeId);

}
