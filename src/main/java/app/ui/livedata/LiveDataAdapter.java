/*
 * A RecyclerView adapter base that shares one TrackedLiveData among its holders; setItem,
 * updateItem and clearItem write to it, and detaching from the RecyclerView drops every observer.
 */
package app.ui.livedata;

import androidx.recyclerview.widget.RecyclerView;

import app.data.observable.TrackedLiveData;

public abstract class LiveDataAdapter<VH extends LiveDataViewHolder> extends RecyclerView.Adapter<VH> {
    public final TrackedLiveData<Object> liveData = new TrackedLiveData<>();

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Holders observe forever, so without this they would stay registered after the list is
        // gone.
        clearObservers();
    }

    public void clearItem() {
        // Pushes null, so each observing holder's onItemChanged receives null.
        liveData.setValue(null);
    }

    public void clearObservers() {
        if (liveData.hasObservers()) {
            liveData.clearObservers();
        }
    }

    public TrackedLiveData<Object> getLiveData() {
        return liveData;
    }

    public void setItem(Object item) {
        liveData.setValue(item);
    }

    public void updateItem(Object item) {
        liveData.setValue(item);
    }
}
