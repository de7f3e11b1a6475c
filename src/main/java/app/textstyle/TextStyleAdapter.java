/*
 * Lists text styles behind one fixed leading cell: adapter position 0 is that cell, and positions
 * 1..n map to items[0..n-1]. The selected style lives in the live data inherited from
 * LiveDataAdapter. setItem and clearItem write it, and every view holder is built with a reference
 * to it. updateList swaps in a new list, marks the item whose path matches, and rebinds
 * everything. release detaches observers and empties the list.
 */
package app.textstyle;

import app.log.LogDispatcher;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;

import app.ad.dialog.DownloadAdDialog;

import app.ui.livedata.LiveDataAdapter;

/**
 * Adapter for displaying text style resources.
 */
public class TextStyleAdapter extends LiveDataAdapter<TextStyleViewHolder> {

    /**
     * Null or empty still gives one row, because the leading cell is always counted.
     */
    @Nullable
    public ArrayList<TextStyleItem> items;
    @Nullable
    public OnStyleActionListener listener;

    /* -------- Adapter lifecycle -------- */

    public void setListener(@Nullable OnStyleActionListener listener) {
        this.listener = listener;
    }

    @Override
    public TextStyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextStyleViewHolder(parent, getLiveData());
    }

    @Override
    public void onBindViewHolder(@NonNull TextStyleViewHolder holder, int position) {
        if (position == 0) {
            // The leading cell has no item and is bound with null at index 0.
            holder.bind(null, 0, listener);
            return;
        }
        // Guards against binding a row past the end when the list has shrunk or is gone.
        if (CollectionUtils.isEmpty(items) || position > items.size()) {
            return;
        }
        TextStyleItem item = items.get(position - 1);
        holder.bind(item, position, listener);
    }

    @Override
    public int getItemCount() {
        // Three items give four rows. A null or empty list gives one row.
        return CollectionUtils.isEmpty(items) ? 1 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the leading cell and type 1 marks every style row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onViewRecycled(@NonNull TextStyleViewHolder holder) {
        super.onViewRecycled(holder);
        // Detaches the holder from what it was observing before the view is reused for another
        // row.
        holder.stopObserving();
    }

    /* -------- Data helpers -------- */

    public void selectByPath(String path) {
        // An empty path only clears the selection and leaves the list and rows unchanged.
        if (TextUtils.isEmpty(path)) {
            clearItem();
            return;
        }

        // Reselects within the current list. If that list is null or empty, updateList returns
        // early and nothing is rebound.
        updateList(items, path);
    }

    /**
     * 更新样式列表
     *
     * @param list            样式列表
     * @param selectItemPaths 当前选中的样式路径
     */
    public void updateList(@Nullable ArrayList<TextStyleItem> list, String selectItemPaths) {
        // An empty incoming list leaves the previous items and selection as they were.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        LogDispatcher.error("1718test", "updateList: " );
        // Keeps the caller's list object itself, so release later clears the caller's list too.
        this.items = list;
        if (!TextUtils.isEmpty(selectItemPaths)) {
            // The loop does not stop at the first hit, so when several items share the path, the
            // last one is the one passed to setItem. setItem is not called when nothing matches.
            for (int i = 0; i < this.items.size(); i++) {
                TextStyleItem styleItem = this.items.get(i);
                if (selectItemPaths.equals(styleItem.getPath())) {
                    setItem(styleItem);
                    LogDispatcher.error("1718test", "updateList: 选中 == " + getLiveData());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Each item drops its download observer before the list is emptied and dropped. After that,
     * getItemCount reports only the leading cell.
     */
    public void release() {
        clearObservers();
        if (items != null) {
            for (TextStyleItem item : items) {
                item.release();
            }
            items.clear();
            items = null;
        }
    }

    @Nullable
    public TextStyleItem getItemAt(int position) {

        if (CollectionUtils.isEmpty(items)) {
            return null;
        }
        // Position 0 and positions past the end give null. For example, with three items, position
        // 3 returns items.get(2).
        if (position < 1 || position > items.size()) {
            return null;
        }

        return items.get(position - 1);
    }

    /* -------- Callbacks -------- */

    public interface OnStyleActionListener {
        void onItemOpen(int position, TextStyleItem item);

        void onItemClick(int position, TextStyleItem item);

        void onProgressChanged(float progress, DownloadAdDialog.DownloadListenerAdapter listener);

        void onCancel();
    }
}
