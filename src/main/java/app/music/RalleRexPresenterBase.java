package app.music;

import app.ui.base2.BasePresenter;

/**
 * Presenter base that is bound to RalleRexView.
 */
public abstract class RalleRexPresenterBase extends BasePresenter<RalleRexView> {

}
