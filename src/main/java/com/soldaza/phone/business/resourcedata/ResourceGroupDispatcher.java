package com.soldaza.phone.business.resourcedata;

import androidx.recyclerview.widget.RecyclerView;

import app.data.observable.TrackedLiveData;
import app.download.item.ResourceItemData;

/**
 * Shows a group in its view: hands the group's items to the view's item adapter. Clicks on the
 * group go to clickEvents.
 */
public class ResourceGroupDispatcher {

    /** Hears the items of a group: a downloaded item chosen, or any item clicked. */
    public interface ItemListener {
        void onDownloadItemSelected(ResourceItemData item, int position, String path);

        void onItemClicked(ResourceItemData item, int position, String path);

        /** The holders' other names for a downloaded item chosen. */
        default void onSelected(ResourceItemData item, int position, String path) {
            onDownloadItemSelected(item, position, path);
        }

        default void onResourceSelected(ResourceItemData item, int position, String path) {
            onDownloadItemSelected(item, position, path);
        }
    }

    private final CommonResourceGroupView view;
    private final TrackedLiveData<String> clickEvents;
    private final int spanCount;
    private ResourceGroupData group;

    public ResourceGroupDispatcher(CommonResourceGroupView view, TrackedLiveData<String> clickEvents, int spanCount) {
        this.view = view;
        this.clickEvents = clickEvents;
        this.spanCount = spanCount;
    }

    public void bind(ResourceGroupData group) {
        this.group = group;
        RecyclerView.Adapter<?> adapter = view.getMRecyclerView().getAdapter();
        if (adapter instanceof ResourceDataAdapter) {
            ((ResourceDataAdapter<?, ?>) adapter).updateItems(group == null ? null : group.getItems());
        }
    }

    public void recycle() {
        group = null;
    }

    public ResourceGroupData getGroup() {
        return group;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public TrackedLiveData<String> getClickEvents() {
        return clickEvents;
    }
}
