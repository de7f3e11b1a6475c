package app.media4;

import app.ui.base2.BasePresenter;

/**
 * Presenter base whose view receives media selections.
 */
public abstract class BaseMediaSelectHost extends BasePresenter<MediaSelectListener> {

}
