/*
 * Renders one sound row and forwards its taps, long presses and download progress to an
 * AudioItemListener. bind reads text, thumbnail and state from an AudioEffectSource, observes a
 * shared selection LiveData so the row highlights when that value equals its item, and for
 * undownloaded items that are downloading observes the item's progress LiveData. Both are forever
 * observers, so unbind must run before the holder is dropped or reused for good, or they stay
 * registered. Progress values drive the download icon: a circle drawable between 0 and 1, the
 * plain icon on failure or null, and a completion call to the listener at 1 or more.
 */
package app.audio.effect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Objects;

import app.util2.ClickUtil;
import gesture.LongClickHelper;
import app.widget.progress.CircleProgressDrawable;

public final class AudioEffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, LongClickHelper.LongClickListener, Observer<Object> {
    public final TextView titleView;
    public final TextView descriptionView;
    public final ImageView pauseView;
    public final View addButton;
    public final ImageView downloadView;
    public final ImageView thumbnailView;
    public final AudioItemListener listener;
    /**
     * A single instance, so clearProgressObserver removes exactly the observer that
     * observeProgress added.
     */
    public final DownloadProgressObserver progressObserver = new DownloadProgressObserver();
    public Object boundItem;
    public MutableLiveData<Object> selectionData;
    public LiveData<Float> progressData;
    /**
     * Captured at bind and passed back in onDownloadClicked.
     */
    public int position;
    /**
     * Built lazily on the first fractional progress and reused after that.
     */
    public CircleProgressDrawable progressDrawable;

    public AudioEffectViewHolder(ViewGroup parent, AudioItemListener listener) {
        // attachToRoot is false because RecyclerView attaches rows itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_common, parent, false));
        this.listener = listener;
        this.titleView = this.itemView.findViewById(R.id.tv_audio_common_item_title);
        this.descriptionView = this.itemView.findViewById(R.id.tv_audio_common_item_description);
        this.pauseView = this.itemView.findViewById(R.id.iv_audio_common_item_pause);
        this.addButton = this.itemView.findViewById(R.id.btn_audio_common_item_add);
        this.downloadView = this.itemView.findViewById(R.id.btn_audio_common_item_download);
        this.thumbnailView = this.itemView.findViewById(R.id.iv_audio_common_item_thumbnail);
        this.itemView.findViewById(R.id.btn_audio_common_item_add).setOnClickListener(this);
        this.addButton.setOnClickListener(this);
        this.downloadView.setOnClickListener(this);
        // Routes press and release to onLongClick and onLongClickRelease.
        LongClickHelper.attach(this.itemView, this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Needs a prior bind, since selectionData is null before; setting it makes every row
        // observing the same LiveData re-evaluate its highlight.
        selectionData.setValue(boundItem);
        listener.onItemLongPressed(this);
        return true;
    }

    @Override
    public boolean onLongClickRelease(View v) {
        listener.onItemReleased(this);
        return true;
    }

    public void bind(int position, AudioEffectSource source, MutableLiveData<Object> selection, int pausePos,
                     boolean pause) {
        this.position = position;
        this.boundItem = source.getItem(position);
        this.titleView.setText(source.getItemTitle(this.boundItem));
        this.descriptionView.setText(source.getItemDescription(this.boundItem));

        this.selectionData = selection;
        // Not tied to a lifecycle; only unbind removes this observer.
        selection.observeForever(this);

        Glide.with(this.thumbnailView)
                .load(source.getItemThumbnail(this.boundItem))
                .error(R.drawable.ic_audio_common_thumbnail)
                .into(this.thumbnailView);

        // Drops the progress observer from a previous bind before this row may observe again.
        clearProgressObserver();

        if (source.isDownloaded(this.boundItem)) {
            this.addButton.setVisibility(View.VISIBLE);
            this.downloadView.setVisibility(View.INVISIBLE);
            // A downloaded row is highlighted when the current selection equals its item.
            this.itemView.setSelected(Objects.equals(this.boundItem, this.selectionData.getValue()));
            this.itemView.setEnabled(true);
            this.descriptionView.setVisibility(View.VISIBLE);
        } else {
            this.descriptionView.setVisibility(View.GONE);
            this.addButton.setVisibility(View.INVISIBLE);
            this.downloadView.setVisibility(View.VISIBLE);
            this.downloadView.setImageResource(R.drawable.icon20_download);
            this.itemView.setSelected(false);
            this.itemView.setEnabled(false);
            // The row is disabled while undownloaded; observeProgress attaches only if the source
            // reports it downloading.
            observeProgress(source);
        }

        // Only the row at pausePos shows the preview icon, with pause choosing the pause image
        // over the play image.
        if (pausePos == position) {
            this.pauseView.setVisibility(View.VISIBLE);
            this.pauseView.setImageResource(pause ? R.mipmap.preview_audio_pause : R.drawable.ic_preview_audio_play);
        } else {
            this.pauseView.setVisibility(View.GONE);
        }
    }

    public Object getBoundItem() {
        return boundItem;
    }

    public void unbind() {
        // Requires a prior bind, since selectionData is null until then.
        this.selectionData.removeObserver(this);
        clearProgressObserver();
    }

    public final void clearProgressObserver() {
        if (this.progressData != null) {
            this.progressData.removeObserver(this.progressObserver);
        }
        this.progressData = null;
    }

    // A negative progress means the download failed, 1 or more that it finished
    public final void updateProgress(Float progress) {
        if (downloadView == null) {
            return;
        }

        // Null only resets the icon; a negative value resets it and reports -1. Example: 0.4
        // reports 0.4 and fills the circle to 0.4, while 1.0 calls onDownloadComplete and leaves
        // the icon as is.
        if (progress == null || progress < 0) {
            downloadView.setImageResource(R.drawable.icon20_download);
            if (progress != null && progress < 0) {
                listener.onDownloadProgress(-1f);
            }
        } else if (progress >= 1f) {
            listener.onDownloadComplete(this);
        } else {
            listener.onDownloadProgress(progress);
            if (this.progressDrawable == null) {
                Context context = downloadView.getContext();
                this.progressDrawable = new CircleProgressDrawable(ContextCompat.getColor(context, R.color.public_color_brand),
                        ContextCompat.getColor(context, R.color.public_color_text_gray),
                        context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width),
                        context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height),
                        context.getResources().getDimension(R.dimen.audio_common_download_size));
            }

            downloadView.setImageDrawable(this.progressDrawable);
            this.progressDrawable.setProgress(progress);
        }
    }

    public void observeProgress(AudioEffectSource source) {
        clearProgressObserver();
        // When not downloading, progressData stays null and nothing is observed.
        if (source.isDownloading(this.boundItem)) {
            this.progressData = source.getProgress(this.boundItem);
            if (this.progressData == null) {
                return;
            }
            // The current value is applied at once so the icon is right before any change arrives.
            updateProgress(this.progressData.getValue());
            this.progressData.observeForever(this.progressObserver);
        }
    }

    /**
     * Switches the row to the downloaded look without a full rebind; the highlight is left as it
     * was.
     */
    public void resetDownloadState(AudioEffectSource source) {
        clearProgressObserver();
        this.descriptionView.setVisibility(View.VISIBLE);
        this.addButton.setVisibility(View.VISIBLE);
        this.downloadView.setVisibility(View.INVISIBLE);
        this.itemView.setEnabled(true);
        this.descriptionView.setText(source.getItemDescription(this.boundItem));
    }

    @Override
    public void onChanged(Object data) {
        // Objects.equals also handles a null selection, which leaves the row unselected.
        this.itemView.setSelected(Objects.equals(this.boundItem, data));
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Listener calls depend on ClickUtil.isQuickClickForId for the view id, while the
        // analytics call below runs for every click.
        if (ClickUtil.isQuickClickForId(v.getId())) {
            if (v == this.addButton) {
                this.listener.onAddClicked(this);
            } else if (v == this.downloadView) {
                this.listener.onDownloadClicked(this, this.position);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Implemented by the list owner; every call carries this holder or progress data.
     */
    public interface AudioItemListener {
        void onAddClicked(AudioEffectViewHolder holder);

        void onDownloadClicked(AudioEffectViewHolder holder, int position);

        void onItemLongPressed(AudioEffectViewHolder holder);

        void onItemReleased(AudioEffectViewHolder holder);

        void onDownloadProgress(Float progress);

        void onDownloadComplete(AudioEffectViewHolder holder);
    }

    /**
     * Inner class so it can call the holder's updateProgress.
     */
    public class DownloadProgressObserver implements Observer<Float> {

        @Override
        public void onChanged(Float progress) {
            updateProgress(progress);
        }
    }
}
