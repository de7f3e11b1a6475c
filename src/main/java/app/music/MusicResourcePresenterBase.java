package app.music;

import app.ui.base2.BasePresenter;

/**
 * Presenter base that is bound to MusicResourceView.
 */
public abstract class MusicResourcePresenterBase extends BasePresenter<MusicResourceView> {

}
