/*
 * Presenter base bound to a MediaSelectListener view, which it exposes as its listener.
 */
package app.media4;

import mvp.BasePresenter;

public abstract class BaseMediaSelectHost extends BasePresenter<MediaSelectListener> {

    public MediaSelectListener getListener() {
        return getView();
    }

}
