/*
 * Drives a RecyclerView of motion resources that has an extra "none" cell at adapter position 0,
 * so list item i is shown at adapter position i + 1. Selection is kept in two forms: selectedId is
 * a file path and selectedPosition is an adapter position. setSelectedId and updateSelection keep
 * the two in step and notify only the cells that change, and onBindViewHolder can also fill in
 * selectedPosition when a bound cell matches. Each item holder observes its item's download
 * progress and draws a circular progress drawable. When a download completes, the holder clicks
 * its own cell, so the click callback reports the item as if it had been tapped.
 */
package app.clip2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.utils.CollectionUtils;

import app.resource.catalog.ResourceItem;
import app.resource3.ResourceManager;
import app.util2.ValueCallback;
import app.widget.progress.CircleProgressDrawable;

import market.download.MarketDownloadController;

import app.resource.local.LocalResource2;

import java.util.List;

public class MotionAdapter extends RecyclerView.Adapter<MotionAdapter.MotionViewHolder> {

    public final Context context;
    /**
     * May be null. getItemCount returns 0 for a null or empty list, so the "none" cell is hidden
     * as well.
     */
    public List<ResourceItem> motionList;
    /**
     * Optional. It receives the adapter position and the item, or (0, null) for the "none" cell.
     */
    public ValueCallback<ResourceItem> clickListener;
    /**
     * -1 means nothing selected. It holds adapter positions, so 0 is the "none" cell.
     */
    public int selectedPosition = -1;
    /**
     * File path of the selected item. An empty or null value means the "none" cell is selected.
     */
    public String selectedId;
    /**
     * Copied into every tracking bean built by toTrackBean.
     */
    public String materialType;

    public MotionAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MotionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        return new MotionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_new_motion, parent, false));
    }

    public void setMaterialType(String type) {
        materialType = type;
    }

    public void setMotionList(List<ResourceItem> list) {
        motionList = list;
        // selectedPosition is left unchanged here. Call setSelectedId to remap it to the new list.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ValueCallback<ResourceItem> listener) {
        this.clickListener = listener;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        // With no list there are no cells to update, so selectedPosition is not recomputed. The id
        // is still stored, and binding can pick it up later.
        if (CollectionUtils.isEmpty(motionList)) {
            return;
        }
        if (selectedPosition > -1) {
            // Redraws the previously highlighted cell so it loses its selected state.
            notifyItemChanged(selectedPosition);
        }
        // An empty id selects the "none" cell. Otherwise the position stays -1 until the loop
        // below finds a matching file path.
        selectedPosition = TextUtils.isEmpty(selectedId) ? 0 : -1;
        if (selectedPosition == 0) {
            notifyItemChanged(0);
        }
        for (int i = 0; i < motionList.size(); i++) {
            ResourceItem item = motionList.get(i);
            boolean equals = ResourceManager.equalStrings(item.getFilePath(), selectedId);
            if (equals) {
                // This only fires if an earlier cell is still marked. For a non-empty id,
                // selectedPosition is already -1 at this point.
                if (selectedPosition > -1) {
                    notifyItemChanged(selectedPosition);
                }
                // Converts the list index to an adapter position. A match at motionList.get(2)
                // gives 3. Only the first match is used, and with no match nothing is highlighted.
                selectedPosition = i + 1;
                notifyItemChanged(selectedPosition);
                break;
            }
        }
    }

    /**
     * The caller passes a position that is already in adapter terms (0 for "none"). The old and
     * new cells are redrawn; a negative value on either side is skipped.
     */
    public void updateSelection(String id, int position) {
        selectedId = id;
        int oldPosition = selectedPosition;
        selectedPosition = position;
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onBindViewHolder(MotionViewHolder holder, int position) {
        if (position == 0) {
            if (TextUtils.isEmpty(selectedId)) {
                // Binding the "none" cell while no id is set also records it as the selection.
                selectedPosition = 0;
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            Glide.with(context).load(R.drawable.ic_new_motion_none).into(holder.motionImage);
            holder.itemView.setOnClickListener(this::onNoneClicked);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            // Adapter positions are shifted by one for the "none" cell.
            final ResourceItem resourceItem = motionList.get(position - 1);
            // Starts or drops progress observation for this item. The holder may be a recycled one
            // that was bound to another item before.
            holder.bind(toTrackBean(position), resourceItem);
            String url;
            // Downloaded items show their thumbnail and can be highlighted. Items not yet
            // downloaded show the full image URL with a download badge and are never highlighted.
            if (resourceItem.isAvailable()) {
                boolean equals = ResourceManager.equalStrings(resourceItem.getFilePath(), selectedId);
                // Fills in the position only when none is known yet, so the first bound match
                // wins.
                if (selectedPosition < 0 && equals) {
                    selectedPosition = position;
                }
                holder.itemView.setSelected(equals);
                url = resourceItem.getThumbnailUrl();
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                url = resourceItem.getImageUrl();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.itemView.setSelected(false);
            }
            Glide.with(context).load(url)
                    .centerCrop()
                    .into(holder.motionImage);
            // The lambda captures the position as it was at bind time.
            holder.itemView.setOnClickListener(v -> onItemClicked(position, resourceItem, v));
        }
    }

    @SensorsDataInstrumented
    private void onNoneClicked(View v) {
        if (clickListener != null) {
            // The "none" cell is reported as position 0 with a null item.
            clickListener.onValue(0, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onItemClicked(int position, ResourceItem resourceItem, View v) {
        if (clickListener != null) {
            clickListener.onValue(position, resourceItem);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public int getItemCount() {
        // The "none" cell is counted in addition to the list. For example, 5 items give 6 cells.
        return motionList != null && !motionList.isEmpty() ? motionList.size() + 1 : 0;
    }

    public ResourceItem getSelectedItem() {
        if (motionList == null)
            return null;
        if (motionList.size() == 0)
            return null;
        // selectedPosition is an adapter position, so minus one gives the list item.
        if (selectedPosition >= 1 && selectedPosition <= motionList.size()) {
            return motionList.get(selectedPosition - 1);
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Observes a Float download progress, where values from 0 to 1 are progress and a negative
     * value means failure. The holder updates its own badge from that progress.
     */
    public static class MotionViewHolder extends RecyclerView.ViewHolder implements Observer<Float> {

        public FrameLayout layout;
        public ImageView motionImage;
        public ImageView downloadIcon;
        /**
         * The progress stream currently observed. It is replaced or cleared in observeProgress and
         * finishDownload.
         */
        public LiveData<Float> progressLiveData;

        public CircleProgressDrawable progressDrawable;
        /**
         * Set by bind. It must be set before progress updates arrive, because finishDownload and
         * showDownloadIcon read it.
         */
        public ResourceItem item;

        public MotionViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            motionImage = itemView.findViewById(R.id.iv_motion);
            downloadIcon = itemView.findViewById(R.id.iv_item_download);
        }

        public void bind(TrackMaterialBean trackBean, ResourceItem item) {
            this.item = item;
            observeProgress(item.getDownloadTask());
        }

        @Override
        public void onChanged(@Nullable Float progress) {
            updateProgress(progress);
        }

        /**
         * When the task exists and resumeExistingDownload() returns true, the holder observes that
         * task's progress and shows its current value. Otherwise it stops observing and shows the
         * plain badge state, after possibly scheduling a completion check.
         */
        public void observeProgress(MarketDownloadController task) {
            if (task != null && task.resumeExistingDownload()) {
                LiveData<Float> liveData = task.getProgress();
                // Re-observes only when the stream instance changes, so rebinding the same item
                // does not add a second observer.
                if (progressLiveData != liveData) {
                    if (progressLiveData != null) {
                        progressLiveData.removeObserver(this);
                    }
                    progressLiveData = liveData;
                    if (progressLiveData != null
                            && itemView.getContext() instanceof LifecycleOwner) {
                        progressLiveData.observe((LifecycleOwner) itemView.getContext(), this);
                    }
                }
                // Applies the latest value right away instead of waiting for the next emission.
                updateProgress(progressLiveData != null ? progressLiveData.getValue() : null);
                return;
            }
            // A started download whose package is already installed (it may end before its
            // progress reaches this cell) is still finished once the cell is laid out.
            final ResourceItem ended = item;
            // Captures the bound item so the posted check can tell whether the holder was rebound
            // to something else before it runs.
            if (task != null && task.getProgress().getValue() != null && !ended.isAvailable() && task.isResourceReady()) {
                itemView.post(() -> {
                    // Skips the update if the holder now shows another item, or if the item became
                    // available in the meantime.
                    if (item == ended && !ended.isAvailable()) {
                        updateProgress(1f);
                    }
                });
            }
            // There is no active download to follow, so any earlier observer is removed.
            if (progressLiveData != null) {
                progressLiveData.removeObserver(this);
                progressLiveData = null;
            }
            showDownloadIcon(false);
        }

        /**
         * Maps a progress value to the badge. null gives the normal badge, a negative value gives
         * the error badge, 1 or more completes the download, and anything else draws the ring. For
         * example, 0.4 draws a ring 40% full.
         */
        public void updateProgress(Float progress) {
            if (motionImage == null) {
                return;
            }
            if (progress == null || progress < 0) {
                // At this point a non-null progress is negative, so the error icon is shown.
                showDownloadIcon(progress != null);
                return;
            }
            if (progress >= 1) {
                finishDownload();
                return;
            }
            downloadIcon.setVisibility(View.VISIBLE);
            // The drawable is created once per holder and reused for later values.
            if (progressDrawable == null) {
                Context context = downloadIcon.getContext();
                progressDrawable = new CircleProgressDrawable(
                        ContextCompat.getColor(context, R.color.public_color_brand),
                        ContextCompat.getColor(context, R.color.public_color_text_gray),
                        context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width),
                        context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height),
                        context.getResources().getDimension(R.dimen.audio_common_download_size));
            }
            downloadIcon.setImageDrawable(progressDrawable);
            progressDrawable.setProgress(progress);
        }

        public final void finishDownload() {
            // The observer is removed first so later emissions of 1 cannot complete the download
            // again.
            if (progressLiveData != null) {
                progressLiveData.removeObserver(this);
                progressLiveData = null;
            }
            MarketDownloadController task = item.getDownloadTask();
            if (task != null) {
                LocalResource2 local = task.getLocalResource();
                // Attaches the task's local resource to the item.
                item.setLocalItem(local);
            }
            showDownloadIcon(false);
            if (itemView != null) {
                // Runs the click listener set in onBindViewHolder, so the finished item reaches
                // clickListener as if it had been tapped.
                itemView.performClick();
            }
        }

        public final void showDownloadIcon(boolean fail) {
            // The badge is shown only when a task exists and its resource is not ready. Otherwise
            // it is hidden.
            boolean available = item.getDownloadTask() != null && !item.getDownloadTask().isResourceReady();
            if (available) {
                downloadIcon.setVisibility(View.VISIBLE);
                downloadIcon.setImageResource(fail ? R.drawable.ic_gif_down_err : R.drawable.ic_gif_down);
            } else {
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds tracking data for an adapter position. It returns null for the "none" cell or a
     * position out of range. The ids come from the market bean's key when there is one, else from
     * the slug and group id. material_element_loc is the adapter position, so list index 2 gives
     * "3".
     */
    public TrackMaterialBean toTrackBean(int position) {
        int i = position - 1;
        if (CollectionUtils.isEmpty(motionList) || i < 0 || i >= motionList.size()) {
            return null;
        }
        ResourceItem item = motionList.get(i);
        TrackMaterialBean bean = new TrackMaterialBean();
        if (item.getDownloadTask() == null || item.getDownloadTask().getMarketBean() == null) {
            bean.element_unique_id = item.getSlug();
            bean.material_unique_id = item.getGroupId();
        } else {
            bean.element_unique_id = item.getDownloadTask().getMarketBean().getOnlyKey();
            bean.material_unique_id = item.getDownloadTask().getMarketBean().getOnlyKey();
        }
        bean.material_type = materialType;
        bean.material_name = item.getName();
        bean.material_element_loc = String.valueOf(position);
        return bean;
    }
}
