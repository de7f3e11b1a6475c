package mvp;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Presenter of one view. The view is the value of the LiveData that its host binds
 * (bindLiveData, e.g. BaseMvpPresenter's fragment view) or the one handed to attachView.
 */
public abstract class BasePresenter<V> {

    private LiveData<? extends V> liveData;

    @SuppressWarnings("unchecked")
    public <P extends BasePresenter<V>> P bindLiveData(LiveData<? extends V> liveData) {
        this.liveData = liveData;
        return (P) this;
    }

    public BasePresenter<V> attachView(V view) {
        return bindLiveData(new MutableLiveData<>(view));
    }

    @Nullable
    public V getView() {
        return liveData == null ? null : liveData.getValue();
    }

    /** The same view as getView(): the music and billing presenters read it under this name. */
    @Nullable
    public V getMvpView() {
        return getView();
    }
}
