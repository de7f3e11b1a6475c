package app.media4;

import app.ui.base2.BasePresenter;

/**
 * Presenter base with an untyped view.
 */
public abstract class BaseTaskHost extends BasePresenter<Object> {
}
