/*
 * Thin model that forwards the presenter's list and download requests to TextStyleJob's static
 * starters, which run the work and call back the given listener.
 */
package app.textstyle;

import app.ui.base2.BasePresenterHolder;

public class TextStyleModel extends BasePresenterHolder<TextStylePresenter> {
    public void loadStyleList(TextStyleJob.JobCallback callback) {
        TextStyleJob.loadStyleList(callback);
    }

    public void downloadItem(String groupId, String itemId, int position, TextStyleJob.JobCallback listener) {
        TextStyleJob.downloadItem(groupId, itemId, position, listener);
    }
}
