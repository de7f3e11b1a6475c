package app.music;

import app.ui.base2.BasePresenter;

/**
 * Presenter base with an untyped view.
 */
public abstract class MusicBasePresenter extends BasePresenter<Object> {
}
