/*
 * Makes a dialog fragment publish itself through a LiveData for as long as its view lifecycle
 * lasts. From attach to detach it observes the view lifecycle owner, and each new owner gets
 * lifecycleObserver. On ON_CREATE that observer sets the LiveData to this dialog and calls
 * onCreated; on ON_DESTROY it calls onDestroyed, clears the value and unregisters itself.
 */
package app.ui.base2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class BaseDialogFragment extends SubscribeDialog implements BaseView {

    public final MutableLiveData<BaseView> liveData = new MutableLiveData<>();

    public LiveData<? extends BaseView> getLiveData() {
        return liveData;
    }

    public void setData(BaseView data) {
        liveData.setValue(data);
    }

    public final LifecycleEventObserver lifecycleObserver = this::handleLifecycleEvent;

    private void handleLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                liveData.setValue(this);
                onCreated();
                break;
            case ON_DESTROY:
                onDestroyed();
                // Cleared only after onDestroyed has run, so subclasses can still read the value
                // there.
                liveData.setValue(null);
                Lifecycle lifecycle = source.getLifecycle();
                lifecycle.removeObserver(lifecycleObserver);
                break;
            default:
                break;
        }
    }

    /**
     * 类似fragment onCreate,此时View已创建，可以操作setData改变LiveData的值
     */
    public void onCreated() {
    }

    /**
     * 类似fragment onDestroy
     */
    public void onDestroyed() {
    }

    public final Observer<LifecycleOwner> viewLifecycleObserver = this::observeLifecycle;

    public final void observeLifecycle(LifecycleOwner viewLifecycleOwner) {
        // The view lifecycle owner LiveData emits null once the view is destroyed, and then there
        // is nothing to observe.
        if (viewLifecycleOwner != null) {
            viewLifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        getViewLifecycleOwnerLiveData().observeForever(viewLifecycleObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The observer was added with observeForever, which is not bound to any lifecycle, so it
        // has to be removed by hand here.
        getViewLifecycleOwnerLiveData().removeObserver(viewLifecycleObserver);
        if (liveData != null)
            liveData.setValue(null);
    }
}
