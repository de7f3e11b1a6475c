package app.edit.presenter;

import java.lang.ref.WeakReference;

/**
 * desc   : 基础 presenter
 */
public abstract class BasePresenter {

    /** Held weakly; getView is null before attachView and after the view is gone. */
    public WeakReference<EditBottomMenuView> viewRef;

    public void attachView(EditBottomMenuView view) {
        viewRef = new WeakReference<>(view);
    }

    public EditBottomMenuView getView() {
        return viewRef == null ? null : viewRef.get();
    }
}
