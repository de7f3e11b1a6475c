/*
 * Binds a list of ResourceItem to StickerViewHolder, giving each holder the shared listener and
 * the adapter's LiveData. Margin and padding are computed once, as 8 dp and 18 dp, from the first
 * parent's context. release drops the listener and detaches every item's download task observer.
 */
package app.sticker;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cydalin.mid.utils.CollectionUtils;

import util.ScreenUtils;

import app.ui.livedata.LiveDataAdapter;

import java.util.ArrayList;

public final class ResourceAdapter extends LiveDataAdapter<StickerViewHolder> {
    public ArrayList<ResourceItem> items;
    public StickerViewHolder.StickerItemListener listener;
    public int marginPx;
    public int paddingPx;

    public ResourceAdapter(StickerViewHolder.StickerItemListener mListener) {
        listener = mListener;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        holder.setListener(listener);
        holder.bindItem(position, items.get(position));
        holder.setLiveData(getLiveData());
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        // Zero means not computed yet; the value is then kept for later holders.
        if (marginPx == 0) {
            marginPx = ScreenUtils.dpToPx(group.getContext(), 8);
        }
        if (paddingPx == 0) {
            paddingPx = ScreenUtils.dpToPx(group.getContext(), 18);
        }
        return new StickerViewHolder(group, getLiveData(), marginPx, paddingPx, listener);
    }

    public void release() {
        // Holders created after this get a null listener.
        listener = null;
        if (items == null) {
            return;
        }
        for (ResourceItem item : items) {
            if (item.getTask() != null) {
                item.getTask().detachObserver();
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull StickerViewHolder holder) {
        holder.clearListener();
        super.onViewRecycled(holder);
    }

    public void addItems(ArrayList<ResourceItem> itemList) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Appends without a duplicate check and sends no change notification.
        items.addAll(itemList);
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public ResourceItem getItemAt(int position) {
        // Null for an empty list or an out-of-range position.
        if (CollectionUtils.isEmpty(items) || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }
}
