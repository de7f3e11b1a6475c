/*
 * RecyclerView adapter that lists a leading "no motion" row followed by one row per ResourceItem
 * and keeps a single selected row. Selection is kept two ways: selectedId holds a file path, and
 * selectedPosition holds a row position offset by one from the materials index. Clicks reach
 * clickListener with the row position, or 0 and null for the first row. Each ViewHolder follows
 * its item's download progress LiveData, draws it in a circular drawable and reports it to a
 * ProgressListener. When a download completes, the holder attaches the local resource and performs
 * a click on its own row so the new item gets applied.
 */
package app.obmevo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

import app.ad.dialog.DownloadAdDialog;
import app.resource.catalog.ResourceItem;
import app.util.StringHelper;
import app.util2.ValueCallback;
import app.widget.progress.CircleProgressDrawable;
import market.download.MarketDownloadController;
import app.resource.local.LocalResource2;

import java.util.List;

public class ObmeVoAdapter extends RecyclerView.Adapter<ObmeVoAdapter.ViewHolder> {
    /**
     * Row position p shows materials.get(p - 1), because row 0 is the "no motion" entry.
     */
    public List<ResourceItem> materials;
    public ValueCallback<ResourceItem> clickListener;
    public final Context context;
    /**
     * Compared with each item's file path; an empty value selects the "no motion" row.
     */
    public String selectedId;
    /**
     * A row position, not a materials index; -1 means no row is known to be selected yet.
     */
    public int selectedPosition = -1;
    /**
     * Passed to each ViewHolder when it is created, so setting it later affects only holders
     * created afterwards.
     */
    public ProgressListener downloadListener;

    public ObmeVoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ObmeVoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_text_animation, parent, false);
        return new ViewHolder(view, downloadListener);
    }

    @Override
    public void onBindViewHolder(ObmeVoAdapter.ViewHolder holder, final int position) {
        // position 0 is the "no motion" entry, materials start at position 1
        if (position == 0) {
            // A recycled holder may still observe the previous item's download, so the observer is
            // removed before the row is reused as the "no motion" entry.
            if (holder.progressData != null) {
                holder.progressData.removeObserver(holder);
                holder.progressData = null;
            }
            holder.material = null;
            if (TextUtils.isEmpty(selectedId)) {
                selectedPosition = 0;
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            Glide.with(context).load(R.drawable.ic_none_text)
                    .into(holder.motionImage);
            holder.itemView.setOnClickListener(this::onDefaultClick);
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            ResourceItem resourceItem = materials.get(position - 1);
            // bind may change downloadIcon through the download state; the visibility set just
            // below then overrides it for this row.
            holder.bind(buildTrackBean(position), resourceItem);
            String imageUrl;
            // Only available items can be shown as selected and use the thumbnail; the others show
            // the full image with a download icon.
            if (resourceItem.isAvailable()) {
                boolean selected = StringHelper.equalStrings(resourceItem.getFilePath(), selectedId);
                // Only fills an unknown selection, so the first bound match wins; for example,
                // selectedId matching the item at row 3 while selectedPosition is -1 sets it to 3.
                if (selectedPosition < 0 && selected) {
                    selectedPosition = position;
                }
                holder.itemView.setSelected(selected);
                imageUrl = resourceItem.getThumbnailUrl();
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                imageUrl = resourceItem.getImageUrl();
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.itemView.setSelected(false);
            }
            Glide.with(context).load(imageUrl)
                    .centerCrop()
                    .into(holder.motionImage);
            holder.itemView.setOnClickListener(v -> onItemClick(position, resourceItem, v));
        }
    }

    @SensorsDataInstrumented
    private void onDefaultClick(View v) {
        if (clickListener != null) {
            // The "no motion" row reports position 0 with a null item.
            clickListener.onValue(0, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onItemClick(int position, ResourceItem resourceItem, View v) {
        if (clickListener != null) {
            clickListener.onValue(position, resourceItem);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setMaterials(List<ResourceItem> items) {
        this.materials = items;
        // selectedPosition is left as it is, so it keeps pointing at the same row number in the
        // new list.
        notifyDataSetChanged();
    }

    public void setClickListener(ValueCallback<ResourceItem> clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Selects the first item whose file path equals id; if none matches, only selectedId changes
     * and no row is refreshed.
     */
    public void selectById(String id) {
        selectedId = id;
        if (CollectionUtils.isEmpty(materials)) {
            return;
        }
        for (int i = 0; i < materials.size(); i++) {
            ResourceItem resourceItem = materials.get(i);
            if (!StringHelper.equalStrings(resourceItem.getFilePath(), id)) {
                continue;
            }
            if (selectedPosition > -1) {
                // The old row is refreshed so its highlight is cleared on rebind.
                notifyItemChanged(selectedPosition);
            }
            // Stores the row position, with the one-row offset that onBindViewHolder uses.
            selectedPosition = i + 1;
            notifyItemChanged(selectedPosition);
            break;
        }
    }

    /**
     * The caller supplies the row position directly; a negative position clears the selection
     * without refreshing any row for it.
     */
    public void setSelection(String materialId, int position) {
        selectedId = materialId;
        int oldSelectedPosition = selectedPosition;
        selectedPosition = position;
        if (oldSelectedPosition >= 0) {
            notifyItemChanged(oldSelectedPosition);
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void setDownloadListener(ProgressListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows at all, not even "no motion"; otherwise, for example, 4
        // materials give 5 rows.
        if (materials == null || materials.isEmpty()) {
            return 0;
        }
        return materials.size() + 1;
    }

    public ResourceItem getSelectedMaterial() {
        if (this.materials == null || this.materials.size() == 0) {
            return null;
        }
        // selectedPosition is a row position, so it maps to materials index selectedPosition - 1.
        // The "no motion" row and out-of-range values give null.
        int index = this.selectedPosition - 1;
        if (index >= 0 && index < this.materials.size()) {
            return this.materials.get(index);
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null for row 0 or an out-of-range row. Both ids come from the market bean's only-key
     * when the download task has a market bean, and from the slug otherwise. The location is the
     * row position as text, for example "3".
     */
    public TrackMaterialBean buildTrackBean(int position) {
        TrackMaterialBean trackMaterialBean = null;
        ResourceItem resourceItem = null;
        int index = position - 1;
        if (!CollectionUtils.isEmpty(materials) && index >= 0 && index < materials.size()) {
            resourceItem = materials.get(index);
            trackMaterialBean = new TrackMaterialBean();
            if (resourceItem.getDownloadTask() == null || resourceItem.getDownloadTask().getMarketBean() == null) {
                trackMaterialBean.element_unique_id = resourceItem.getSlug();
                trackMaterialBean.material_unique_id = resourceItem.getSlug();
            } else {
                trackMaterialBean.element_unique_id = resourceItem.getDownloadTask().getMarketBean().getOnlyKey();
                trackMaterialBean.material_unique_id = resourceItem.getDownloadTask().getMarketBean().getOnlyKey();
            }
            trackMaterialBean.material_type = "text_motion";
            trackMaterialBean.material_name = resourceItem.getName();
            trackMaterialBean.material_element_loc = String.valueOf(position);
            return trackMaterialBean;
        }
        return trackMaterialBean;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements Observer<Float> {
        public ImageView motionImage;
        public ImageView downloadIcon;
        public FrameLayout layout;
        public ResourceItem material;
        public LiveData<Float> progressData;
        public CircleProgressDrawable progressDrawable;
        public ProgressListener listener;

        public ViewHolder(View itemView, ProgressListener listener) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            motionImage = itemView.findViewById(R.id.iv_motion);
            downloadIcon = itemView.findViewById(R.id.iv_item_download);
            this.listener = listener;
        }

        /**
         * Stores the item first, because bindDownload and the methods it calls read material.
         */
        public void bind(TrackMaterialBean trackMaterialBean, ResourceItem resourceItem) {
            this.material = resourceItem;
            bindDownload(material.getDownloadTask());
        }

        @Override
        public void onChanged(Float progress) {
            updateProgress(progress);
        }

        /**
         * When the controller resumes an existing download, the holder switches to that task's
         * progress LiveData and shows its current value at once. Otherwise the holder stops
         * observing and shows the plain or hidden download icon.
         */
        public void bindDownload(MarketDownloadController downloader) {
            if (downloader != null && downloader.resumeExistingDownload()) {
                LiveData<Float> progressSource = downloader.getProgress();
                // Skipping an unchanged source avoids registering this holder twice on the same
                // LiveData.
                if (progressData != progressSource) {
                    if (progressData != null) {
                        progressData.removeObserver(this);
                    }
                    progressData = progressSource;
                    // Progress is observed only if the view's context is a LifecycleOwner; without
                    // one, only the value pushed just below is shown.
                    if (progressData != null && itemView.getContext() instanceof LifecycleOwner) {
                        progressData.observe((LifecycleOwner) itemView.getContext(), this);
                    }
                }
                updateProgress(progressData != null ? progressData.getValue() : null);
            } else {
                // A started download whose package is already installed (it may end before its
                // progress reaches this row) is still finished once the row is laid out; one
                // installed in an earlier session is shown and applied as installed.
                ResourceItem ended = material;
                // With no progress value yet, a ready resource is attached directly and the row is
                // not clicked.
                if (downloader != null && downloader.getProgress().getValue() == null && !ended.isAvailable()
                        && downloader.isResourceReady()) {
                    ended.setLocalItem(downloader.getLocalResource());
                } else if (downloader != null && !ended.isAvailable() && downloader.isResourceReady()) {
                    // Posting waits until the row is laid out. The check inside drops the update
                    // if the holder was rebound to another item or the item became available in
                    // the meantime.
                    itemView.post(() -> {
                        if (material == ended && !ended.isAvailable()) {
                            // A value of 1 takes the finishing path in updateProgress, including
                            // the automatic click.
                            updateProgress(1f);
                        }
                    });
                }
                if (progressData != null) {
                    progressData.removeObserver(this);
                    progressData = null;
                }
                updateDownloadIcon(false);
            }
        }

        /**
         * Handles three ranges. Null or negative shows the icon and reports -1. A value of 1 or
         * more finishes the download. Values between 0 and 1 draw partial progress.
         */
        public void updateProgress(Float progress) {
            if (motionImage == null) {
                return;
            }
            if (progress == null || progress < 0) {
                // Null shows the normal download icon; a negative value such as -1f shows the
                // error icon.
                updateDownloadIcon(progress != null);
                if (null != listener) {
                    listener.onProgress(-1, null);
                }
            } else if (progress >= 1) {
                if (null != listener) {
                    // With a listener, finishing waits until the dialog it shows is dismissed;
                    // without one, it happens at once.
                    listener.onProgress(1f, new DownloadAdDialog.DownloadListenerAdapter() {
                        @Override
                        public void onDismissed() {
                            finishDownload();
                        }
                    });
                } else {
                    finishDownload();
                }
            } else {
                if (null != listener) {
                    listener.onProgress(progress, null);
                }
                downloadIcon.setVisibility(View.VISIBLE);
                // The drawable is built once per holder and reused for later progress values.
                if (progressDrawable == null) {
                    Context context = downloadIcon.getContext();
                    progressDrawable = new CircleProgressDrawable(
                            ContextCompat.getColor(context, R.color.public_color_brand),
                            ContextCompat.getColor(context, R.color.public_color_text_gray),
                            context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width),
                            context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height),
                            context.getResources().getDimension(R.dimen.audio_common_download_size)
                    );
                }
                downloadIcon.setImageDrawable(progressDrawable);
                progressDrawable.setProgress(progress);
            }
        }

        /**
         * Detaches from the progress data, attaches the controller's local resource to the item
         * and hides the icon. The click is posted so the row's click listener runs on a later turn
         * of the message loop, not inside the current callback.
         */
        public final void finishDownload() {
            if (progressData != null) {
                progressData.removeObserver(this);
                progressData = null;
            }
            MarketDownloadController downloader = material.getDownloadTask();
            if (downloader != null) {
                LocalResource2 result = downloader.getLocalResource();
                material.setLocalItem(result);
            }
            updateDownloadIcon(false);
            if (null != itemView) {
                itemView.post(itemView::performClick);
            }
        }

        public final void updateDownloadIcon(boolean failed) {
            // The icon is hidden when there is no download task or its resource is already ready.
            if (material.getDownloadTask() == null || material.getDownloadTask().isResourceReady()) {
                downloadIcon.setVisibility(View.GONE);
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
                downloadIcon.setImageResource(failed ? R.drawable.ic_gif_down_err : R.drawable.ic_gif_down);
            }
        }

    }

    public interface ProgressListener {
        void onProgress(float progress, DownloadAdDialog.DownloadListenerAdapter listener);
    }
}
