/*
 * Binds one TemplateItem to a row of the text template list, showing its cover plus either a
 * download icon or circular progress. Clicks become cancel, selection or download requests on the
 * TemplateListListener. The holder follows the downloader's progress LiveData with observeForever,
 * so it swaps or drops itself as observer whenever the bound downloader changes or a download
 * completes. Progress flows through updateProgress. At 1 it hands the listener an adapter whose
 * onDismissed copies the downloaded resource onto the item and selects it.
 */
package app.texttemplate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ad.dialog.DownloadAdDialog;
import app.widget.progress.CircleProgressDrawable;
import glide.GlideHelper;
import model.resource.ResourceItem;

public class TextTemplateViewHolder extends RecyclerView.ViewHolder implements Observer<Float> {

    public ImageView coverView;
    public ImageView downloadIcon;
    public TemplateListAdapter.TemplateListListener listener;
    public TemplateItem item;
    public LiveData<Float> progressData;
    /**
     * Set only by startDownload and read by applyDownloadedTemplate to report the finished item's
     * position; bind does not update it.
     */
    public int position;
    public CircleProgressDrawable progressDrawable;

    public TextTemplateViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_template, parent, false));
        coverView = itemView.findViewById(R.id.iv_market_detail_template_cover);
        downloadIcon = itemView.findViewById(R.id.iv_item_detail_download);
    }

    public void bind(TemplateItem item, boolean selected, int position, TemplateListAdapter.TemplateListListener listener) {
        this.item = item;
        this.listener = listener;
        // Row 0 with a null item is the "none" entry: it shows a fixed icon, and clicking it
        // cancels the selection instead of downloading.
        if (item == null && position == 0) {
            // 因为默认了一个空对象
            downloadIcon.setVisibility(View.GONE);
            itemView.setSelected(selected);
            GlideHelper.withView(coverView).load(R.drawable.vector_text_style_none).into(coverView);
            itemView.setOnClickListener(v -> {
                onCancelClick(position, v);
            });
        } else {
            observeProgress(item.getResource());
            itemView.setSelected(selected);
            GlideHelper.withView(coverView).load(item.getThumbnail()).into(coverView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (selected) {
                        // 不响应
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // An item without a downloader is local and selectable at once. Otherwise
                    // resumeTask is tried first, and a fresh download starts only when it returns
                    // false.
                    if (item.getResource() == null || item.getResource().isDownloaded()) {
                        dispatchSelection(TextTemplateViewHolder.this.item, position);
                    } else if (!item.getResource().resumeTask()) {
                        // 执行下载
                        startDownload(item, position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);


                }
            });
        }
    }

    @SensorsDataInstrumented
    private void onCancelClick(int position, View v) {
        dispatchSelection(null, position);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Null at position 0 means cancel; every other pair is a selection and goes to onItemClick.
     */
    public final void dispatchSelection(TemplateItem item, int position) {
        if (item == null && position == 0) {
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            if (listener != null) {
                listener.onItemClick(item, position);
            }
        }
    }

    @Override
    public void onChanged(Float progress) {
        updateProgress(progress);
    }

    public void observeProgress(TemplateDownloader resource) {
        // Progress is followed only when resumeTask reports a task or the item is VIP; otherwise
        // any earlier subscription is dropped and the static icon is shown.
        if (resource != null && (resource.resumeTask() || item.isVip())) {
            LiveData<Float> liveData = resource.getProgress();
            // observeForever is not tied to a lifecycle, so the old LiveData must lose this
            // observer before the new one is kept. Otherwise a recycled row would keep receiving
            // another item's progress.
            if (progressData != liveData) {
                if (progressData != null) {
                    progressData.removeObserver(this);
                }
                progressData = liveData;
                if (progressData != null) {
                    progressData.observeForever(this);
                }
            }
            updateProgress(progressData != null ? progressData.getValue() : null);
        } else {
            if (progressData != null) {
                progressData.removeObserver(this);
                progressData = null;
            }
            updateDownloadIcon();
        }
    }

    public final void startDownload(TemplateItem item, int position) {
        this.position = position;
        long startTime = System.currentTimeMillis();
        // The event JSON is built by string concatenation from the bound item's market id, market
        // only key and item slug.
        TrackEventUtils.track("Text_Data",
                "text_template_download",
                "{\"id\":\"" + this.item.getResource().getCommonBean().getId() +
                        "\",\"slug\":\"" + this.item.getResource().getCommonBean().getOnlyKey() +
                        "\",\"item_slug\":\"" + this.item.getItemSlug() + "\"}");

        // Zero progress is shown first so the circular indicator appears at once. The listener
        // then gets onItemLongPress, and the holder subscribes to the downloader's progress.
        updateProgress(0.0f);

        if (listener != null) {
            listener.onItemLongPress(item, position);
        }

        // 触发侦听下载事件
        observeProgress(item.getResource());
    }


    public void updateProgress(Float progress) {
        if (downloadIcon == null) {
            return;
        }

        // Null or negative progress means no active download: the static icon returns and the
        // listener receives -1 with no adapter.
        if (progress == null || progress < 0) {
            updateDownloadIcon();
            if (listener != null) {
                listener.onDownloadProgress(-1f, null);
            }
            return;
        }

        // At 1 or above the icon is left as it is. The item is applied only when the adapter
        // passed to the listener receives onDismissed.
        if (progress >= 1) {
            // 下载完毕
            if (listener != null) {
                listener.onDownloadProgress(1f, new DownloadAdDialog.DownloadListenerAdapter() {
                    @Override
                    public void onDismissed() {
                        applyDownloadedTemplate();
                    }
                });
            }
            return;
        }

        // 下载中进入
        if (listener != null) {
            listener.onDownloadProgress(progress, null);
        }
        downloadIcon.setVisibility(View.VISIBLE);
        // Built once per holder and then reused, so its colors and sizes come from the first
        // context it sees.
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

    public final void applyDownloadedTemplate() {
        updateDownloadIcon();
        // Copies the downloaded resource's values into the item's own fields, so later reads no
        // longer depend on the downloader. The observer is then removed and the stored position is
        // reported as a selection.
        ResourceItem resourceItem = item.getResource().getResource();
        if (resourceItem != null) {
            item.setLocalPath(resourceItem.getLocalPath());
            item.setFontPath(resourceItem.getFontPath());
            item.setVideoPath(resourceItem.getVideoPath());
            item.setGroupOnlyKey(resourceItem.getGroupOnlyKey());
            item.setName(resourceItem.getName());
            item.setThumbnail(item.getResource().getResource().getThumbnail());
        }
        if (progressData != null) {
            progressData.removeObserver(this);
            progressData = null;
        }
        dispatchSelection(item, position);
    }

    public void updateDownloadIcon() {
        // The download arrow shows only for a downloader-backed item that is not yet downloaded;
        // local items, which have no downloader, hide it.
        if (item.getResource() != null && !item.getResource().isDownloaded()) {
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.ic_gif_down);
        } else {
            downloadIcon.setVisibility(View.GONE);
        }
    }
}
