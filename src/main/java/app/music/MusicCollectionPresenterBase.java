/*
 * Abstract presenter base bound to the music collection view type.
 */
package app.music;

import mvp.BasePresenter;

public abstract class MusicCollectionPresenterBase extends BasePresenter<MusicCollectionView> {

}
