/*
 * Callbacks the detail presenter drives: progress, content result, closing and permission
 * requests.
 */
package app.market3;

import app.ui.base2.BaseView;

public interface MarketDetailView extends BaseView {
    void showProgress(boolean show);
    void showContent(boolean success);
    void close();
    void requestPermissions2(String[] permissions);
}
