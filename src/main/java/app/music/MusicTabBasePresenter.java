package app.music;

import app.ui.base2.BasePresenter;

/**
 * Presenter base for tabs with an untyped view.
 */
public abstract class MusicTabBasePresenter extends BasePresenter<Object> {
}
