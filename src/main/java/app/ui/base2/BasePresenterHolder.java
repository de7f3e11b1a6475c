/*
 * Keeps its presenter only through a weak reference set by attachView, so getView returns null
 * before attachment or after the presenter has been collected.
 */
package app.ui.base2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class BasePresenterHolder<P extends BasePresenter> {
    public WeakReference<P> viewRef;

    @Nullable
    public P getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public void attachView(@NonNull P p) {
        this.viewRef = new WeakReference<>(p);
    }

}
