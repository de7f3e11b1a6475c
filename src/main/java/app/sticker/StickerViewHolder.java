/*
 * Binds one sticker resource item in a grid, showing its thumbnail, lock badge and download
 * status, and tracks selection through a shared LiveData. bindItem stores the item and position,
 * then observeProgress subscribes to the item's download task progress. Each progress value flows
 * through onChanged into updateProgress, which forwards it to the listener and draws either a
 * progress ring or a status icon. When the listener invokes the completion callback's onDismissed,
 * finishDownload swaps in the local paths, drops the observer and selects the item unless a fast
 * click is detected.
 */
package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.ad.dialog.DownloadAdDialog;
import app.ui.livedata.LiveDataViewHolder;
import app.user.ResourceStateManager2;
import app.util2.ClickUtil;
import app.widget.progress.CircleProgressDrawable;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Objects;

public final class StickerViewHolder extends LiveDataViewHolder implements Observer<Float> {
    public final ImageView thumbnailView;
    public final ImageView downloadView;
    public final ImageView proView;
    /**
     * Passed unchanged to ResourceStateManager2.applySingleBadge when the lock badge is drawn.
     */
    public final int imageMode;
    public
    @Nullable
    StickerItemListener listener;
    public
    @Nullable
    LiveData<Float> progressData;
    public
    @Nullable
    ResourceItem item;
    public
    @Nullable
    CircleProgressDrawable progressDrawable;
    /**
     * Adapter position from the last bindItem; reported to the listener on selection and on
     * cancel.
     */
    public int position;

    public StickerViewHolder(ViewGroup parent, LiveData<Object> selectionLiveData, int spanCount, int imageMode,
                             @NonNull StickerItemListener listener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_common, parent, false), selectionLiveData);
        this.imageMode = imageMode;
        this.listener = listener;
        thumbnailView = itemView.findViewById(R.id.im_sticker_thumbnail);
        downloadView = itemView.findViewById(R.id.iv_item_detail_download);
        proView = itemView.findViewById(R.id.ivPro);
    }

    @Override
    public void onItemChanged(Object o) {
        super.onItemChanged(o);
        // Selection is decided by equality of the bound item with the shared value, and only a
        // holder that becomes selected calls onItemSelected.
        itemView.setSelected(Objects.equals(item, o));
        if (itemView.isSelected() && listener != null) {
            listener.onItemSelected(this, position, item);
        }
    }

    public void bindItem(int position, ResourceItem item) {
        this.item = item;
        this.position = position;
        // Progress is subscribed first so a recycled holder drops the observer of its previous
        // item before showing this one.
        observeProgress(item.getTask());
        Glide.with(thumbnailView.getContext())
                .load(this.item.getDisplayName()).override(thumbnailView.getWidth(), thumbnailView.getHeight())
                .into(thumbnailView);
        // Recomputed on every bind because a recycled holder may still be marked selected for a
        // different item.
        itemView.setSelected(Objects.equals(this.item, getItem()));
        thumbnailView.setOnClickListener(this::onItemClick);
        ResourceStateManager2.getInstance().applySingleBadge(proView, this.item.isLocked(), false, this.imageMode);

    }

    public final void selectItem() {
        // Publishes the item through postItem and marks this row selected right away, without
        // waiting for the change callback.
        postItem(item);
        itemView.setSelected(true);
    }

    public void updateProgress(@Nullable Float value) {
        if (thumbnailView == null) {
            return;
        }
        // Null or negative values mean no active progress: the icon falls back to its task status
        // and the listener gets -1 with no callback. For example -2 gives the plain download icon,
        // while -1 gives the error icon when the task has no local resource.
        if (value == null || value < 0) {
            updateStatusIcon(value);
            if (listener != null) {
                listener.setProgress(-1, null);
            }
        } else if (value >= 1) {
            if (listener != null) {
                listener.setProgress(1f, new DownloadAdDialog.DownloadListenerAdapter() {
                    @Override
                    public void onDismissed() {
                        StickerViewHolder.this.finishDownload();
                    }
                });
            }
        } else {
            if (listener != null) {
                listener.setProgress(value, null);
            }
            // Tag 3 is never a status computed by updateStatusIcon, so the next status update
            // after progress always redraws the icon.
            downloadView.setTag(3);
            downloadView.setVisibility(View.VISIBLE);
            // The ring drawable is built once per holder and reused, so values such as 0.4 then
            // 0.7 only change its progress.
            if (progressDrawable == null) {
                Context context = downloadView.getContext();
                int progressColor = ContextCompat.getColor(context, R.color.public_color_brand);
                int backgroundColor = ContextCompat.getColor(context, R.color.public_color_text_gray);
                progressDrawable = new CircleProgressDrawable(progressColor, backgroundColor,
                        context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width),
                        context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height),
                        context.getResources().getDimension(R.dimen.audio_common_download_size));
            }
            downloadView.setImageDrawable(progressDrawable);
            progressDrawable.setProgress(value);
        }
    }

    public final void finishDownload() {
        // When the task produced a local resource, its source path and display name replace the
        // item's, so the reload below shows the local copy.
        if (this.item.getTask().getLocalResource() != null) {
            this.item.setSourcePath(this.item.getTask().getLocalResource().getSourcePath());
            this.item.setDisplayName(this.item.getTask().getLocalResource().getDisplayName());
        }
        // Removing the observer stops further progress emissions from reaching this holder.
        if (progressData != null) {
            progressData.removeObserver(this);
            progressData = null;
        }
        // With null progress the status becomes 0 (hidden) once the task has a local resource, or
        // 1 otherwise.
        updateStatusIcon(null);
        Glide.with(thumbnailView.getContext())
                .load(this.item.getDisplayName())
                .into(thumbnailView);
        if (!ClickUtil.isFastClick()) {
            selectItem();
        }
    }

    // Status tag: 0 hidden, 1 download icon, 2 download error icon, 3 progress drawable
    public void updateStatusIcon(@Nullable Float progress) {
        int status;
        MarketDownloadTask task = this.item.getTask();
        // Worked cases: a task without a local resource gives 1 for null or -2 progress and 2 for
        // any other value such as -1; no task or a local resource gives 0.
        if (task != null && !this.item.getTask().hasLocalResource()) {
            status = progress == null || progress == -2 ? 1 : 2;
        } else {
            status = 0;
        }
        // Skips the view update when the tag already holds this status.
        if (downloadView.getTag() instanceof Integer && (int) downloadView.getTag() == status) {
            return;
        }
        downloadView.setTag(status);
        if (status == 0) {
            downloadView.setVisibility(View.GONE);
            return;
        }
        downloadView.setVisibility(View.VISIBLE);
        downloadView.setImageResource(status == 2 ? R.drawable.ic_gif_down_err : R.drawable.ic_gif_down);
    }

    public void clearListener() {
        // Until setListener is called again, selection, progress and cancel callbacks are not
        // delivered.
        this.listener = null;
    }

    public void setListener(@NonNull StickerItemListener listener) {
        this.listener = listener;
    }

    public void observeProgress(@Nullable MarketDownloadTask task) {
        // A missing task, or one whose resumeExistingTask returns false, leaves nothing to
        // observe, so the old subscription is dropped and the icon is reset from the task state.
        if (task == null || !task.resumeExistingTask()) {
            if (progressData != null) {
                progressData.removeObserver(this);
                progressData = null;
            }
            updateStatusIcon(null);
            return;
        }

        LiveData<Float> progress = task.getProgress();
        // Re-subscribes only for a different LiveData instance, which avoids stacking duplicate
        // observers when the same task is bound again.
        if (this.progressData != progress) {
            if (this.progressData != null) {
                this.progressData.removeObserver(this);
            }
            this.progressData = progress;
            // Observation is tied to the hosting context's lifecycle; if the context is not a
            // LifecycleOwner, no observer is attached and only the current value below is applied.
            if (this.progressData != null && itemView.getContext() instanceof LifecycleOwner) {
                this.progressData.observe(((LifecycleOwner) itemView.getContext()), this);
            }
        }
        // Applies the current value at once so the row shows progress without waiting for the next
        // emission.
        this.updateProgress(progress == null ? null : progress.getValue());
    }

    @SensorsDataInstrumented
    private void onItemClick(View v) {
        // Tapping the row that is already selected does nothing beyond analytics tracking.
        if (itemView.isSelected()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Items with no task or an already downloaded resource are selectable; otherwise a task
        // that resumeExistingTask cannot resume is cancelled.
        if ((item.getTask() == null || item.getTask().hasLocalResource())) {
            if (ClickUtil.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            selectItem();
        } else {
            if (!item.getTask().resumeExistingTask()) {
                cancelDownload();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void cancelDownload() {
        // Progress 0 shows an empty ring and sends 0 to the listener before the cancel callback
        // with this position.
        updateProgress(0f);
        if (listener != null) {
            listener.onCancelDownload(position);
        }
    }

    @Override
    public void onChanged(Float aFloat) {
        updateProgress(aFloat);
    }

    public interface StickerItemListener {
        void onCancelDownload(int position);

        void onItemSelected(StickerViewHolder holder, int position, @Nullable ResourceItem item);

        void setProgress(float progress, DownloadAdDialog.DownloadListenerAdapter listener);
    }
}
