/*
 * Outer RecyclerView adapter in which each row is one resource group. onCreateViewHolder builds a
 * group view with its own inner RecyclerView, takes that list's layout manager, inner adapter and
 * span count from the subclass through ResourceGroupAdapterProvider, and wraps the view with a
 * ResourceGroupDispatcher. Binding and recycling of rows are delegated to that dispatcher. The
 * adapter creates the click and change event LiveData itself and hands the click events to every
 * dispatcher it creates; releaseEvents clears their observers when the list is no longer needed.
 */
package app.download.item;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.data.observable.TrackedLiveData;
import com.soldaza.phone.business.resourcedata.CommonResourceGroupView;
import com.soldaza.phone.business.resourcedata.ResourceGroupData;
import com.soldaza.phone.business.resourcedata.ResourceGroupDispatcher;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;

public abstract class ResourceGroupAdapter extends RecyclerView.Adapter<ResourceGroupViewHolder> implements ResourceGroupAdapterProvider<app.download.item.ResourceGroupViewHolder, String>{
    /**
     * Selection state supplied by the caller; releaseEvents clears its observers and drops the
     * reference.
     */
    public TrackedLiveData<SelectParams<String>> selectionEvents;
    public LifecycleOwner mLifecycleOwner;
    public ArrayList<ResourceGroupData> groups;
    /**
     * Receives the group ids posted by postClick; this same instance is passed to each new
     * dispatcher.
     */
    public TrackedLiveData<String> clickEvents;
    public TrackedLiveData<SelectParams<String>> changeEvents;

    public ResourceGroupAdapter(TrackedLiveData<SelectParams<String>> selectionEvents, LifecycleOwner owner) {
        super();
        this.selectionEvents = selectionEvents;
        mLifecycleOwner = owner;
        groups = new ArrayList();
        clickEvents = new TrackedLiveData();
        changeEvents = new TrackedLiveData();
    }

    /**
     * A null or empty source is ignored and the current groups stay; otherwise the list is
     * replaced and the whole adapter is redrawn.
     */
    public void setGroups(ArrayList<ResourceGroupData> source) {
        if (CollectionUtils.isEmpty(source)) return;
        groups.clear();
        if(source != null){
            groups.addAll(source);
        }
        notifyDataSetChanged();
    }

    /**
     * Posts the group id at the given index; for example, index 2 of five groups posts
     * groups.get(2).getGroupId(). An out-of-range index, an empty list or released events do
     * nothing, and postValue lets the call come from any thread.
     */
    public void postClick(final int index) {
        if (CollectionUtils.isEmpty(groups)) return;
        if (index >= 0 && index < groups.size()) {
            MutableLiveData<String> liveData;
            if ((liveData = this.clickEvents) != null) {
                liveData.postValue(groups.get(index).getGroupId());
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(groups) ? 0 : groups.size();
    }

    public final TrackedLiveData<SelectParams<String>> getChangeEvents() {
        return this.changeEvents;
    }

    public final LifecycleOwner getLifecycleOwner() {
        return this.mLifecycleOwner;
    }

    public final TrackedLiveData<SelectParams<String>> getSelectionEvents() {
        return this.selectionEvents;
    }

    @Override
    public void onBindViewHolder(app.download.item.ResourceGroupViewHolder holder, int pos) {
        // Guards against positions outside the current list.
        if (pos >= 0 && pos < groups.size()) {
            holder.getDispatcher().bind(this.groups.get(pos));
        }

    }

    @Override
    public app.download.item.ResourceGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        final CommonResourceGroupView view = new CommonResourceGroupView(context, null, 0, 0, 14, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RecyclerView recyclerView = view.getMRecyclerView();
        recyclerView.setLayoutManager(this.createLayoutManager(parent));
        // The inner list gets the subclass's layout manager and adapter before the dispatcher
        // wraps the view.
        recyclerView.setAdapter(this.createDispatcher());
        ResourceGroupDispatcher dispatcher = new ResourceGroupDispatcher(view, clickEvents, this.getSpanCount());
        return new app.download.item.ResourceGroupViewHolder(view, dispatcher);
    }

    /**
     * Clears the observers of the selection and click events and drops both references;
     * changeEvents is left as it is, and postClick does nothing afterwards.
     */
    public void releaseEvents() {
        TrackedLiveData liveData;
        if((liveData = this.selectionEvents) != null){
            liveData.clearObservers();
        }
        selectionEvents = null;
        if ((liveData = this.clickEvents) != null) {
            liveData.clearObservers();
        }
        clickEvents = null;
    }

    /**
     * Releases the dispatcher's state for the group when RecyclerView recycles the row.
     */
    @Override
    public void onViewRecycled(app.download.item.ResourceGroupViewHolder holder) {
        super.onViewRecycled(holder);
        holder.getDispatcher().recycle();

    }


}
