/*
 * A view holder that observes a LiveData forever through its own ValueObserver and forwards each
 * value to onItemChanged while the holder has an adapter position. setLiveData swaps sources,
 * detaching from the old one first.
 */
package app.ui.livedata;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.data.observable.TrackedLiveData;

public class LiveDataViewHolder extends RecyclerView.ViewHolder {
    public LiveData<Object> liveData;
    public ValueObserver observer;

    /**
     * liveData must be non-null here, since bindObserver calls observeForever on it at once.
     */
    public LiveDataViewHolder(View itemView, LiveData<Object> liveData) {
        super(itemView);

        this.liveData = liveData;
        bindObserver();
    }

    public Object getItem() {
        return liveData == null ? null : liveData.getValue();
    }

    public void onItemChanged(Object data) {
        //override by subclass
    }

    /**
     * Removes any earlier observer from the current source, then registers a fresh one, so at most
     * one stays attached.
     */
    public final void bindObserver() {
        if (observer != null) {
            liveData.removeObserver(observer);
        }

        //创建一个监听
        observer = new ValueObserver();

        //监听
        liveData.observeForever(observer);
    }

    /**
     * Posting only works for a TrackedLiveData; for any other LiveData the value is dropped.
     */
    public void postItem(Object data) {
        if (liveData instanceof TrackedLiveData) {
            ((TrackedLiveData<Object>) liveData).postValue(data);
        }
    }

    public void setLiveData(LiveData<Object> liveData) {
        if (this.liveData == liveData) {
            return;
        }

        // Detaching from the old source before the swap, because bindObserver only removes from
        // the new one.
        if (observer != null && this.liveData != null) {
            this.liveData.removeObserver(observer);
        }

        this.liveData = liveData;
        bindObserver();
    }

    public class ValueObserver implements Observer<Object> {
        @Override
        public void onChanged(Object o) {
            // Values that arrive while the holder is not bound to a position are ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            onItemChanged(o);
        }
    }
}
