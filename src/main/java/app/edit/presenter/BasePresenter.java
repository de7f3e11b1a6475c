package app.edit.presenter;

/**
 * desc   : 基础 presenter
 */
public abstract class BasePresenter extends mvp.BasePresenter<EditBottomMenuView> {
}
