/*
 * Feeds a RecyclerView of filter choices in which adapter position 0 is a fixed "none" row and
 * position p, for p of 1 or more, shows items[p-1]. Binding draws the icon, name, lock badge and
 * download state. The selected row is the item whose file path shares a parent dir with
 * selectedKey, or row 0 when selectedKey is empty, and binding writes that position into
 * selectedPosition. Clicks reach onItemClickListener with the adapter position and the item, or
 * null for the none row. A Float payload updates only the download view of a row.
 */
package app.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import app.util2.ValueCallback;

import app.user.ResourceStateManager2;

import app.widget.progress.CircleProgressDrawable;

import app.resource3.ResourceManager;

import glide.GlideHelper;

import market.filter.FilterDownloadItem;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.ItemViewHolder> {
    /**
     * Called with the adapter position and the item; the item is null for the none row.
     */
    public ValueCallback<FilterDownloadItem> onItemClickListener;
    public final Context context;
    /**
     * Indices are one less than adapter positions because of the leading none row.
     */
    public final List<FilterDownloadItem> items;
    /**
     * Adapter position of the highlighted row, where 0 is the none row; rewritten during binding
     * and by selectById.
     */
    public int selectedPosition = 0;
    /**
     * File path of the chosen filter; null or empty highlights the none row.
     */
    public String selectedKey;
    /**
     * Lets setItems run list swaps and notifications on the main thread when called from another
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FilterListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows, including the none row, share one layout and view type.
        View view = LayoutInflater.from(context).inflate(R.layout.common_bottom_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * No notify happens here, so the new key shows only after the affected rows are rebound.
     */
    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * A null list is ignored and the current contents are kept. The list is swapped in place on
     * the main thread together with the change notification: directly when already there,
     * otherwise posted through mainHandler.
     */
    public void setItems(List<? extends FilterDownloadItem> data) {
        if (data == null) {
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        } else {
            // Taken before posting so later changes to the caller's list do not leak into the
            // posted swap.
            final List<FilterDownloadItem> copy = new ArrayList<>(data);
            mainHandler.post(() -> {
                items.clear();
                items.addAll(copy);
                refreshItems();
            });
        }
    }

    public void setOnItemClickListener(ValueCallback<FilterDownloadItem> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterListAdapter.ItemViewHolder holder, int position) {
        if (position == 0) {
            bindNoneItem(holder, position);
            return;
        }
        // Skips the none row; for example position 1 shows items[0].
        FilterDownloadItem item = items.get(position - 1);
        // Local items hide the download view; the others show the progress value the item
        // currently holds.
        if (item.hasLocalResource()) {
            ItemViewHolder.getDownloadView(holder).setVisibility(View.GONE);
        } else {
            updateDownloadProgress(holder, item.getProgress().getValue());
        }
        boolean accessible;
        // With a resource config, only lock mode 3 counts as locked; without one,
        // ResourceStateManager2 decides.
        if (item.getResConfig() != null) {
            accessible = item.getResConfig().getLockMode() != 3;
        } else {
            accessible = ResourceStateManager2.getInstance().isAccessible(item.getBean(), item.getResourceId(), FilterClips.ACCESS_TYPE_FILTER);
            ResourceStateManager2.getInstance().isLimitedFreeResource(item.getResourceId(), item.getBean(), FilterClips.ACCESS_TYPE_FILTER);
        }
        ResourceStateManager2.getInstance().applySingleBadge(ItemViewHolder.getProView(holder), accessible, false, ScreenUtils.dpToPx(context, 18));
        int radiusPx = ScreenUtils.dpToPx(context, 6);
        GlideHelper.withContext(context).load(item.getGroupName())
                .transform(new CenterCrop(), new RoundedCornersTransformation(radiusPx))
                .into(ItemViewHolder.getIconView(holder));
        ItemViewHolder.getTextView(holder).setSingleLine();
        ItemViewHolder.getTextView(holder).setText(item.getPackageName());
        // Selection matches on a shared parent dir, not the exact path, and the bound position
        // becomes selectedPosition.
        if (ResourceManager.isSameParentDir(selectedKey, item.getFilePath())) {
            //绑定的位置是被选中item
            selectedPosition = position;
            ItemViewHolder.getTextView(holder).setEllipsize(TextUtils.TruncateAt.MARQUEE); // 设置文字过长时的省略方式
            ItemViewHolder.getTextView(holder).setMarqueeRepeatLimit(Integer.MAX_VALUE); // 设置无限循环次数
            holder.itemView.setSelected(true);
        } else {
            // 不是选中item
            ItemViewHolder.getTextView(holder).setEllipsize(TextUtils.TruncateAt.END);
            holder.itemView.setSelected(false);
        }
        // The click handler keeps the position and item from this bind, so it reflects later list
        // changes only after a rebind.
        holder.itemView.setOnClickListener(v -> {
            onItemClick(position, item, v);
        });
    }

    /**
     * An empty payload list falls back to a full bind. Otherwise only the first payload is read
     * and only a Float is acted on, so other payloads update nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Object object = payloads.get(0);
            if (object instanceof Float) {
                Float downloadProgress = (Float) object;
                updateDownloadProgress(holder, downloadProgress);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Never below 1, because the none row is always present.
        return items != null ? 1 + items.size() : 1;
    }


    /**
     * Holds the icon, name, pro badge and download views of one row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView textView;
        public final ImageView proView;
        public final ImageView downloadView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            textView = itemView.findViewById(R.id.tv_text);
            proView = itemView.findViewById(R.id.iv_pro);
            downloadView = itemView.findViewById(R.id.iv_download);
        }

        public static ImageView getDownloadView(ItemViewHolder holder) {
            return holder.downloadView;
        }

        public static ImageView getProView(ItemViewHolder holder) {
            return holder.proView;
        }

        public static ImageView getIconView(ItemViewHolder holder) {
            return holder.iconView;
        }

        public static TextView getTextView(ItemViewHolder holder) {
            return holder.textView;
        }
    }

    /**
     * Takes an adapter position: 0 or anything past the list gives null. With 3 items, positions
     * 1..3 map to items[0..2].
     */
    public FilterDownloadItem getItem(int position) {
        if (items == null || items.isEmpty() || position > items.size() || position <= 0) {
            return null;
        }
        return items.get(position - 1);
    }

    /**
     * Exact file-path match, unlike the parent-dir match used when binding; null when nothing
     * matches.
     */
    public FilterDownloadItem findItemById(String id) {
        for (FilterDownloadItem item : items) {
            if (id.equals(item.getFilePath())) {
                return item;
            }
        }
        return null;
    }

    private void refreshItems() {
        notifyDataSetChanged();
    }

    /**
     * The none row shows a fixed icon with no download or pro badge. It is selected only when
     * selectedKey is empty, and a click reports a null item.
     */
    public final void bindNoneItem(@NonNull ItemViewHolder holder, int position) {
        GlideHelper.withContext(context).asBitmap().load(R.drawable.selector_toolbar_none)
                .centerCrop()
                .skipMemoryCache(true)
                .into(ItemViewHolder.getIconView(holder));
        ItemViewHolder.getDownloadView(holder).setVisibility(View.GONE);
        if (TextUtils.isEmpty(selectedKey)) {
            //绑定的位置是被选中item
            selectedPosition = 0;
            holder.itemView.setSelected(true);
        } else {
            // 不是选中item
            holder.itemView.setSelected(false);
        }
        ItemViewHolder.getTextView(holder).setText(ResourceUtils.getString(R.string.none));
        ItemViewHolder.getProView(holder).setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> onNoneItemClick(position, v));
    }

    /**
     * Null or non-positive progress shows the download icon, and 1 or more hides the view. Values
     * in between show a circular progress drawable, reusing one already in the view, so 0.4 just
     * moves the existing ring.
     */
    public final void updateDownloadProgress(@NonNull ItemViewHolder holder, Float downloadProgress) {
        if (downloadProgress != null && downloadProgress > 0) {
            if (downloadProgress >= 1f) {
                ItemViewHolder.getDownloadView(holder).setVisibility(View.GONE);
            } else {
                ItemViewHolder.getDownloadView(holder).setVisibility(View.VISIBLE);
                if (ItemViewHolder.getDownloadView(holder).getDrawable() instanceof CircleProgressDrawable) {
                    CircleProgressDrawable circleProgressDrawable = (CircleProgressDrawable) ItemViewHolder.getDownloadView(holder).getDrawable();
                    circleProgressDrawable.setProgress(downloadProgress);
                } else {
                    CircleProgressDrawable circleProgressDrawable = new CircleProgressDrawable(
                            ContextCompat.getColor(context, R.color.public_color_brand),
                            ContextCompat.getColor(context, R.color.public_color_text_gray),
                            context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width),
                            context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height),
                            context.getResources().getDimension(R.dimen.audio_common_download_size));
                    ItemViewHolder.getDownloadView(holder).setImageDrawable(circleProgressDrawable);
                    circleProgressDrawable.setProgress(downloadProgress);
                }
            }
        } else {
            ItemViewHolder.getDownloadView(holder).setVisibility(View.VISIBLE);
            ItemViewHolder.getDownloadView(holder).setImageResource(R.drawable.ic_gif_down);
        }
    }

    /**
     * Returns the adapter position now selected. An empty id selects the none row. Otherwise the
     * first item whose file path equals the id exactly is selected at index + 1. With no match,
     * selectedKey and selectedPosition stay as they were and the old position is returned.
     */
    public int selectById(String selectFilterId) {
        if (TextUtils.isEmpty(selectFilterId)) {
            this.selectedKey = "";
            // Runs before selectedPosition is overwritten so the previously highlighted row is
            // redrawn too.
            refreshSelection(0);
            selectedPosition = 0;
            return 0;
        }
        for (int i = 0; i < items.size(); i++) {
            FilterDownloadItem item = items.get(i);
            if (TextUtils.equals(selectFilterId, item.getFilePath())) {
                this.selectedKey = selectFilterId;
                // Same order as above: the old row is still known when the refresh asks for it.
                refreshSelection(i + 1);
                selectedPosition = i + 1;
                return i + 1;
            }
        }
        // 选中失败，不处理
        return selectedPosition;
    }

    /**
     * Redraws the new and the old row when they differ; passing the current position does nothing.
     */
    public void refreshSelection(int position) {
        if (position != selectedPosition) {
            // 不是选中的 item 需要刷新
            notifyItemChanged(position);
            notifyItemChanged(selectedPosition);
        }
    }

    @SensorsDataInstrumented
    private void onItemClick(int position, FilterDownloadItem item, View v) {
        if (onItemClickListener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Re-clicking the highlighted row is ignored once its resource is local, so the listener
        // still hears re-clicks on items not yet downloaded.
        if (selectedPosition == position && item.hasLocalResource()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        onItemClickListener.onValue(position, item);
        // Click tracking runs on every path, including the early returns.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onNoneItemClick(int position, View v) {
        if (onItemClickListener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Unlike item rows, this fires even when the none row is already selected.
        onItemClickListener.onValue(position, null);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns the live backing list, so changes made through it bypass setItems and its
     * notifications.
     */
    public List<FilterDownloadItem> getItems() {
        return items;
    }
}
