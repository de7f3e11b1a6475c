package base;

import mvp.BaseMvpPresenter;
import mvp.BasePresenter;

/**
 * Fragment with one presenter (mPresenter from initPresenter()), laid out from getLayoutId() and
 * set up by initContentView and initData; see BaseMvpPresenter.
 */
public abstract class BasePresenterFragment<P extends BasePresenter> extends BaseMvpPresenter<P> {
}
