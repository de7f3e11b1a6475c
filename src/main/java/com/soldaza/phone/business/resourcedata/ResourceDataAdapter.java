package com.soldaza.phone.business.resourcedata;

import androidx.recyclerview.widget.RecyclerView;

import app.data.observable.TrackedLiveData;
import app.download.item.ResourceItemData;
import app.download.item.SelectParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the items of one download group. It holds the items (dataList, also named items) and
 * the two selection streams it was made with: the selection (also named selectLiveData,
 * selectionEvents, groupSelectData, selectItemData) and the applied change (also named
 * applyLiveData, changeEvents, itemSelectData, itemCurPosData, secondarySelectLiveData).
 */
public abstract class ResourceDataAdapter<VH extends RecyclerView.ViewHolder, K> extends RecyclerView.Adapter<VH> {

    public interface OnItemActionListener {
        void onItemClick(ResourceItemData item, int position, Object preSelectId);

        void onItemChildClick(ResourceItemData item, int position, Object preSelectId);
    }

    public final ArrayList<ResourceItemData> dataList = new ArrayList<>();
    public final ArrayList<ResourceItemData> items = dataList;

    public final TrackedLiveData<SelectParams<K>> selectLiveData;
    public final TrackedLiveData<SelectParams<K>> selectionEvents;
    public final TrackedLiveData<SelectParams<K>> groupSelectData;
    public final TrackedLiveData<SelectParams<K>> selectItemData;

    public final TrackedLiveData<SelectParams<K>> applyLiveData;
    public final TrackedLiveData<SelectParams<K>> changeEvents;
    public final TrackedLiveData<SelectParams<K>> itemSelectData;
    public final TrackedLiveData<SelectParams<K>> itemCurPosData;
    public final TrackedLiveData<SelectParams<K>> secondarySelectLiveData;

    private String selectedKey;
    private OnItemActionListener onItemActionListener;

    public ResourceDataAdapter(TrackedLiveData<SelectParams<K>> selection, TrackedLiveData<SelectParams<K>> change) {
        selectLiveData = selectionEvents = groupSelectData = selectItemData = selection;
        applyLiveData = changeEvents = itemSelectData = itemCurPosData = secondarySelectLiveData = change;
    }

    /** Shows these items. */
    public void updateItems(List<ResourceItemData> list) {
        dataList.clear();
        if (list != null) dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The listener the holders are bound with: a downloaded item chosen goes to onItemClick, a
     * click on an item to onItemChildClick, each with the item's file path.
     */
    public ResourceGroupDispatcher.ItemListener getSelectedKey() {
        return itemListener;
    }

    public ResourceGroupDispatcher.ItemListener getSelectState() {
        return itemListener;
    }

    private final ResourceGroupDispatcher.ItemListener itemListener = new ResourceGroupDispatcher.ItemListener() {
        @Override
        public void onDownloadItemSelected(ResourceItemData item, int position, String path) {
            if (onItemActionListener != null) onItemActionListener.onItemClick(item, position, path);
        }

        @Override
        public void onItemClicked(ResourceItemData item, int position, String path) {
            if (onItemActionListener != null) onItemActionListener.onItemChildClick(item, position, path);
        }
    };

    /** The only key of the selected item: the one set, else the current selection's. */
    private String selectedItemKey() {
        if (selectedKey != null) return selectedKey;
        SelectParams<K> params = selectLiveData == null ? null : selectLiveData.getValue();
        return params == null ? null : params.getItemOnlyKey();
    }

    public void setSelectedKey(String key) {
        selectedKey = key;
        notifyDataSetChanged();
    }

    /** The position of the selected item in the list, or -1. */
    public int getSelectedPosition() {
        String key = selectedItemKey();
        if (key == null) return -1;
        for (int i = 0; i < dataList.size(); i++) {
            if (key.equals(dataList.get(i).getItemOnlyKey())) return i;
        }
        return -1;
    }

    public OnItemActionListener getOnItemActionListener() {
        return onItemActionListener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        onItemActionListener = listener;
    }

    /** Shows these items (as updateItems). */
    public void setNewData(List<ResourceItemData> list) {
        updateItems(list);
    }

    public List<ResourceItemData> getData() {
        return dataList;
    }

    /** The item with this only key, or null. */
    public ResourceItemData findItemByOnlyKey(String onlyKey) {
        for (ResourceItemData item : dataList) {
            if (onlyKey != null && onlyKey.equals(item.getItemOnlyKey())) return item;
        }
        return null;
    }

    /** The selection stream. */
    public TrackedLiveData<SelectParams<K>> getSelectLiveData() {
        return selectLiveData;
    }

    /** The second stream: the item whose download is pending, applied once it finishes. */
    public TrackedLiveData<SelectParams<K>> getDownloadLiveData() {
        return applyLiveData;
    }
}
