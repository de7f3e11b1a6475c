/*
 * Pairs a holder object with a LiveData whose value is the view: setPresenter links the holder
 * back to this object, and getView reads the current value, which is null before bindLiveData or
 * while the LiveData is empty.
 */
package app.ui.base2;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

public abstract class BasePresenter<V extends BaseView, M extends BasePresenterHolder> {

    public M presenter;
    public LiveData<V> liveData;

    public M getPresenter() {
        return presenter;
    }

    public void setPresenter(M presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Nullable
    public V getLiveDataValue() {
        return liveData == null ? null : liveData.getValue();
    }

    @SuppressWarnings("unchecked")
    public <P extends BasePresenter> P bindLiveData(LiveData<? extends BaseView> liveData) {
        try {
            // Generic types are erased, so this cast is not checked at runtime; a value of the
            // wrong view type fails only where getView's result is used.
            this.liveData = (LiveData<V>) liveData;
        } catch (ClassCastException ignored) {
        }
        return (P) this;
    }

    public M getModel() {
        return getPresenter();
    }

    public void setModel(M model) {
        setPresenter(model);
    }

    public V getView() {
        return getLiveDataValue();
    }
}
