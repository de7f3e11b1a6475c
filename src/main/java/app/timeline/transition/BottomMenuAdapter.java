/*
 * RecyclerView adapter showing a fixed "none" row at adapter position 0, followed by DownloadTask
 * rows, so list index i sits at position i + 1. Selection is kept both as selectedKey (a local
 * path) and as selectedPosition. Binding a row moves selectedPosition when the row's path shares a
 * parent directory with the key, while updateSelection matches paths exactly. Download progress
 * arrives as Float payloads for partial rebinds. setItems may be called from any thread and
 * reposts itself to the main thread. Clicks reach a ValueCallback with the position and the task,
 * or null for the none row.
 */
package app.timeline.transition;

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

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.utils.CollectionUtils;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import app.market5.DownloadTask;
import app.resource3.ResourceManager;
import app.user.ResourceStateManager2;
import app.util2.ValueCallback;
import app.widget.progress.CircleProgressDrawable;

import glide.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuAdapter extends RecyclerView.Adapter<BottomMenuAdapter.BottomMenuViewHolder> {

    /**
     * Used for inflating rows, Glide loads, colors, dimensions and drawables.
     */
    public final Context context;
    /**
     * Holds only real tasks, never the none row, which is why every adapter position is shifted by
     * one against this list. Only setItems mutates it.
     */
    public final List<DownloadTask> items;
    /**
     * Local path of the selected resource; null or empty means the none row is selected.
     */
    public String selectedKey;
    public ValueCallback<DownloadTask> listener;
    /**
     * Adapter position including the none slot, so 0 means none. It is written by updateSelection,
     * by bindNoneItem and by onBindViewHolder whenever the selected row binds.
     */
    public int selectedPosition = 0;
    /**
     * Used by setItems to move off-main-thread updates onto the main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BottomMenuAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public List<DownloadTask> getItems() {
        return items;
    }

    /**
     * Takes an adapter position and subtracts one for the none slot. Positions 0 and below give
     * null; for example, position 3 returns items.get(2). There is no upper bound check, so the
     * position must not exceed items.size().
     */
    public DownloadTask getItemAt(int postion) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        postion--;
        if (postion >= 0) {
            return items.get(postion);
        }
        return null;
    }

    private void refreshItems() {
        notifyDataSetChanged();
    }

    /**
     * Redraws both the new row and the row at the current selectedPosition. Callers must assign
     * selectedPosition only after this call, as updateSelection does, or the old row would not be
     * redrawn. Passing the current position redraws nothing.
     */
    public final void refreshSelection(int position) {
        if (position != selectedPosition) {
            notifyItemChanged(position);
            notifyItemChanged(selectedPosition);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull BottomMenuViewHolder holder, final int position) {
        // Position 0 is always the none row and never reads from items.
        if (position == 0) {
            bindNoneItem(holder, position);

        } else {
            DownloadTask item = items.get(position - 1);
            // Local tasks hide the download indicator. Others show the LiveData's current
            // progress, which may still be null and then shows the download icon.
            if (item.isLocal()) {
                BottomMenuViewHolder.getDownloadView(holder).setVisibility(View.GONE);
            } else {
                updateDownloadProgress(holder, item.getProgressLiveData().getValue());
            }
            boolean resourceUnLock;
            // With a resource config, only lock mode 3 counts as locked; without one,
            // accessibility is asked of ResourceStateManager2 with type 5.
            if (item.getResConfig() != null) {
                resourceUnLock = item.getResConfig().getLockMode() != 3;
            } else {
                resourceUnLock = ResourceStateManager2.getInstance().isAccessible(item.getMarket(), item.getId(), 5);
            }

            // The badge is drawn at 18 dp, converted to pixels for this context.
            ResourceStateManager2.getInstance().applySingleBadge(BottomMenuViewHolder.getProView(holder), resourceUnLock, false, ScreenUtils.dpToPx(context, 18));
            GlideHelper.withContext(context)
                    .load(item.getOnlyKey())
                    .into(BottomMenuViewHolder.getThumbView(holder));
            BottomMenuViewHolder.getTextView(holder).setSingleLine();
            BottomMenuViewHolder.getTextView(holder).setText(item.getVersion());

            // Matching on the parent directory rather than the exact path lets a row be selected
            // for any file under the same folder. Binding also updates selectedPosition as a side
            // effect.
            if (ResourceManager.isSameParentDir(selectedKey, item.getLocalPath())) {
                selectedPosition = position;
                // The selected label scrolls as a marquee that repeats indefinitely, while other
                // labels end with an ellipsis.
                BottomMenuViewHolder.getTextView(holder).setEllipsize(TextUtils.TruncateAt.MARQUEE);
                BottomMenuViewHolder.getTextView(holder).setMarqueeRepeatLimit(Integer.MAX_VALUE);

                holder.itemView.setSelected(true);
            } else {
                BottomMenuViewHolder.getTextView(holder).setEllipsize(TextUtils.TruncateAt.END);
                holder.itemView.setSelected(false);
            }

            // The lambda captures the position at bind time; onItemClick compares it with
            // selectedPosition.
            holder.itemView.setOnClickListener(v -> {
                onItemClick(position, item, v);
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BottomMenuViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads this is a full bind. Otherwise only the first payload is examined: a
        // Float updates the download indicator alone, and any other payload type leaves the row
        // unchanged.
        if (payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Object payLoad = payloads.get(0);
            if (payLoad instanceof Float) {
                updateDownloadProgress(holder, (Float) payLoad);
            }
        }
    }

    @NonNull
    @Override
    public BottomMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflated = LayoutInflater.from(context)
                .inflate(R.layout.common_bottom_item, parent, false);
        return new BottomMenuViewHolder(inflated);
    }

    @Override
    public int getItemCount() {
        // Always one more than the task count, so the none row exists even when the list is empty.
        return items != null ? 1 + items.size() : 1;
    }

    /**
     * Setting the key immediately recomputes which row is highlighted.
     */
    public void setSelectedKey(String sourcePath) {
        this.selectedKey = sourcePath;
        updateSelection();
    }

    /**
     * A null list is ignored, leaving the current rows. On the main thread the contents are
     * replaced and every row rebinds. From another thread, a copy is posted back to this method,
     * so the adapter's list is only changed on the main thread and later changes the caller makes
     * to its own list have no effect.
     */
    public void setItems(List<DownloadTask> items) {
        if (items == null) {
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.items.clear();
            this.items.addAll(items);
            refreshItems();
        } else {
            final List<DownloadTask> copy = new ArrayList<>(items);
            mainHandler.post(() -> setItems(copy));
        }
    }

    public void setListener(ValueCallback<DownloadTask> listener) {
        this.listener = listener;
    }

    /**
     * Progress is read as a fraction. Null or 0 and below shows the static download icon, 1 and
     * above hides the indicator, and values in between show a circular progress drawable. For
     * example, 0.4 shows the drawable at 0.4. An existing CircleProgressDrawable is reused, so
     * repeated payload updates don't allocate.
     */
    public final void updateDownloadProgress(@NonNull BottomMenuViewHolder holder, Float progress) {
        if (progress == null || progress <= 0) {
            BottomMenuViewHolder.getDownloadView(holder).setVisibility(View.VISIBLE);
            BottomMenuViewHolder.getDownloadView(holder).setImageResource(R.drawable.ic_gif_down);
        } else {
            if (progress >= 1) {
                BottomMenuViewHolder.getDownloadView(holder).setVisibility(View.GONE);
            } else {
                BottomMenuViewHolder.getDownloadView(holder).setVisibility(View.VISIBLE);
                if (BottomMenuViewHolder.getDownloadView(holder).getDrawable() instanceof CircleProgressDrawable) {
                    ((CircleProgressDrawable) BottomMenuViewHolder.getDownloadView(holder).getDrawable()).setProgress(progress);
                } else {
                    CircleProgressDrawable progressDrawable = new CircleProgressDrawable(
                            ContextCompat.getColor(context, R.color.public_color_brand)
                            , ContextCompat.getColor(context, R.color.public_color_text_gray),
                            context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width),
                            context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height),
                            context.getResources().getDimension(R.dimen.audio_common_download_size));

                    BottomMenuViewHolder.getDownloadView(holder).setImageDrawable(progressDrawable);
                    progressDrawable.setProgress(progress);
                }
            }
        }
    }

    /**
     * With an empty key, the none row and the old selection are redrawn and 0 is selected.
     * Otherwise the first task whose local path equals the key exactly wins; for example, a match
     * at index 2 refreshes position 3. When nothing matches, selectedPosition and the rows stay as
     * they were.
     */
    public void updateSelection() {
        if (TextUtils.isEmpty(selectedKey)) {
            refreshSelection(0);
            selectedPosition = 0;
        } else {
            for (int i = 0; i < items.size(); i++) {
                DownloadTask rr = items.get(i);
                if (TextUtils.equals(rr.getLocalPath(), selectedKey)) {
                    refreshSelection(i + 1);
                    selectedPosition = i + 1;
                    break;
                }
            }
        }
    }

    /**
     * Loads the none drawable without the memory cache. The highlight background and the reset of
     * selectedPosition to 0 apply only when no key is set. The download and pro indicators are
     * always hidden on this row.
     */
    public final void bindNoneItem(@NonNull BottomMenuViewHolder holder, final int position) {
        GlideHelper.withContext(context)
                .asBitmap()
                .load(R.drawable.selector_toolbar_none)
                .centerCrop()
                .skipMemoryCache(true)
                .into(BottomMenuViewHolder.getThumbView(holder));

        if (TextUtils.isEmpty(selectedKey)) {
            selectedPosition = 0;
            BottomMenuViewHolder.getThumbView(holder).setBackground(ContextCompat.getDrawable(context, R.drawable.shape_transtion_anim_item_bg));
        } else {
            BottomMenuViewHolder.getThumbView(holder).setBackground(null);
        }

        BottomMenuViewHolder.getDownloadView(holder).setVisibility(View.GONE);

        BottomMenuViewHolder.getTextView(holder).setText(ResourceUtils.getString(R.string.none));
        BottomMenuViewHolder.getProView(holder).setVisibility(View.GONE);

        holder.itemView.setOnClickListener(v -> onNoneClick(position, v));
    }

    /**
     * Looks up the four child views once when the row is inflated; the static getters below just
     * return them.
     */
    public static class BottomMenuViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbView;

        public final TextView textView;

        public final ImageView proView;

        public final ImageView downloadView;

        public BottomMenuViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_icon);
            textView = itemView.findViewById(R.id.tv_text);
            proView = itemView.findViewById(R.id.iv_pro);
            downloadView = itemView.findViewById(R.id.iv_download);
        }

        public static ImageView getDownloadView(BottomMenuViewHolder holder) {
            return holder.downloadView;
        }

        public static ImageView getProView(BottomMenuViewHolder holder) {
            return holder.proView;
        }

        public static ImageView getThumbView(BottomMenuViewHolder holder) {
            return holder.thumbView;
        }

        public static TextView getTextView(BottomMenuViewHolder holder) {
            return holder.textView;
        }
    }

    /**
     * The listener is told only when the clicked row is not already selected, so re-tapping the
     * selection does nothing except record the click for tracking.
     */
    @SensorsDataInstrumented
    private void onItemClick(final int position, DownloadTask item, View v) {
        boolean select = !(selectedPosition == position);
        if (listener != null && select) {
            listener.onValue(position, item);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onNoneClick(final int position, View v) {
        if (listener != null) {
            listener.onValue(position, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Converts the adapter position to a list index. When none is selected (position 0 gives index
     * -1), or the index falls outside the list, it returns null.
     */
    public DownloadTask getSelectedItem(){
        int selectedIndex = getSelectedPosition() - 1;
        if(!CollectionUtils.isEmpty(items) && selectedIndex >= 0 && selectedIndex < items.size()){
            return items.get(selectedIndex);
        }else{
            return null;
        }
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
