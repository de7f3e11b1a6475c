/*
 * Abstract presenter base bound to the music resource view type.
 */
package app.music;

import mvp.BasePresenter;

public abstract class MusicResourcePresenterBase extends BasePresenter<MusicResourceView> {

}
