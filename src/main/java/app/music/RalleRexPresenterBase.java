package app.music;

import mvp.BasePresenter;

/**
 * Presenter base that is bound to RalleRexView.
 */
public abstract class RalleRexPresenterBase extends BasePresenter<RalleRexView> {

}
