package app.music;

import app.ui.base2.BasePresenter;

/**
 * Presenter base that is bound to MusicCollectionView.
 */
public abstract class MusicCollectionPresenterBase extends BasePresenter<MusicCollectionView> {

}
