/*
 * Binds one text-style row: its thumbnail, its selection state and its download progress.
 * Selection is shared through the LiveData passed to the constructor: clicks post the row's item,
 * and onItemChanged selects the row whose item equals the posted one and tells the adapter
 * listener. Position 0 is a fixed 'none' row. Other rows start a download through the listener
 * when clicked and follow the item's progress LiveData with observeForever, so the observer is
 * dropped on detach or when a download finishes and restored on reattach. Progress values are
 * forwarded to the listener, and reaching 1 selects the item once the listener's dialog is
 * dismissed.
 */
package app.textstyle;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.cydalin.common.json.JsonUtils;

import app.ad.dialog.DownloadAdDialog;
import app.filter.RoundedCornersTransformation;
import app.log.LogDispatcher;
import app.ui.livedata.LiveDataViewHolder;
import util.ScreenUtils;
import app.util2.ClickUtil;
import app.widget.progress.CircleProgressDrawable;
import glide.GlideHelper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TextStyleViewHolder extends LiveDataViewHolder implements Observer<Float> {
    public final ImageView iconView;
    public final ImageView downloadView;
    /**
     * Corner radius in pixels, 8 dp converted at construction, and shared by every thumbnail load.
     */
    public final int iconRadius;

    public TextStyleAdapter.OnStyleActionListener listener;
    public CircleProgressDrawable progressDrawable;
    public TextStyleItem item;
    /**
     * Adapter position of the bound item. Position 0 is the 'none' row, which skips tracking,
     * downloads and progress.
     */
    public int position;
    /**
     * Non-null only while this holder is registered with observeForever on an item's progress.
     */
    public LiveData<Float> progressData;

    public TextStyleViewHolder(ViewGroup parent, LiveData<Object> itemData) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_style, parent, false), itemData);

        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LogDispatcher.warn("1718test", "onViewAttachedToWindow: mPosition = " + position);
                // A row reattached without a rebind lost its progress observer on detach.
                if (position != 0 && item != null && progressData == null) {
                    observeProgress();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // observeForever is not tied to a lifecycle, so leaving the window must remove the
                // observer.
                stopObserving();
            }
        });

        iconView = itemView.findViewById(R.id.iv_item_style_detail_icon);
        downloadView = itemView.findViewById(R.id.iv_item_style_detail_download);

        itemView.setOnClickListener(v -> {
            // Rapid repeat taps are dropped before tracking or any state change.
            if (ClickUtil.isFastClick()) {
                return;
            }
            trackItemClick();
            if (position == 0 || item.isLocal()) {
                // 改变选中状态
                postItem(item);
            } else {
                // A row that is already downloading ignores the tap; otherwise the listener is
                // asked to start a download.
                boolean downloading = item.tryAttachDownloading();
                if (!downloading) {
                    requestDownload();
                }
            }
        });

        iconRadius = ScreenUtils.dp2px(parent.getContext(), 8);
    }

    @Override
    public void onItemChanged(Object item) {
        super.onItemChanged(item);
        // Equality with the posted item decides selection, so every visible row re-evaluates on
        // each post and only the matching one opens or cancels.
        if (Objects.equals(this.item, item)) {
            itemView.setSelected(true);
            if (listener != null) {
                if (position == 0) {
                    listener.onCancel();
                } else {
                    listener.onItemOpen(position, this.item);
                }
            }
        } else {
            // 不是同一个，取消选中
            itemView.setSelected(false);
        }
    }

    /**
     * Matches by group slug plus item id rather than by identity. Two nulls count as the same, and
     * a value that is not a TextStyleItem never matches.
     */
    public final boolean isSameItem(TextStyleItem item, Object newItem) {
        if(item == null && newItem == null) {
            return true;
        }
        if(newItem instanceof TextStyleItem && item != null){
            return item.getGroupSlug().equals(((TextStyleItem) newItem).getGroupSlug()) && item.getItemId().equals(((TextStyleItem) newItem).getItemId());
        }else{
            return false;
        }
    }

    /**
     * Builds the tracking payload twice, as a bean and as a JSONObject, and sends events only for
     * local items.
     */
    public final void trackItemClick() {
        if (position == 0) {
            return;
        }
        TrackMaterialBean bean = new TrackMaterialBean();
        bean.element_unique_id = item.getSlug();
        bean.material_unique_id = item.getGroupSlug();
        bean.material_name = item.getName();
        bean.material_type = TrackMaterialBean.getTypeName(24);
        // One-based position, so row 3 is reported as "4".
        bean.material_element_loc = "" + (position + 1);
        bean.is_pro_material = bean.getProValue(item.isVipOnly());

        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("is_pro_material", item.isVipOnly() ? "0" : "1");
            obj.put("material_element_loc", bean.material_element_loc);
            obj.put("element_unique_id", bean.element_unique_id);
            obj.put("material_unique_id", bean.material_unique_id);
            obj.put("material_name", bean.material_name);
            obj.put("material_type", bean.material_type);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed JSON build leaves obj null, and only the sensors event is skipped.
            obj = null;
        }

        if (item.isLocal()) {
            TrackEventUtils.logEvent("material", "material_edit_click", JsonUtils.toJson(bean));
            if (obj != null) {
                TrackEventUtils.trackSensorsEvent("material_edit_click", obj);
            }
        }

    }

    public void bind(TextStyleItem item, int position, TextStyleAdapter.OnStyleActionListener listener) {
        this.listener = listener;
        this.item = item;
        this.position = position;
        // Selection is restored from the shared item because holders are reused across positions.
        itemView.setSelected(isSameItem(item, getItem()));

        if (position == 0) {
            // 无
            downloadView.setVisibility(View.GONE);
            GlideHelper.withView(iconView).load(R.drawable.vector_text_style_none)
                    .transform(new CenterCrop(), new RoundedCornersTransformation(iconRadius)).into(iconView);
            // Returns before observeProgress, so the 'none' row never holds a progress observer.
            return;
        }
        iconView.setBackgroundColor(Color.TRANSPARENT);
        if (item != null) {
            GlideHelper.withView(iconView).load(item.getThumbnail())
                    .transform(new CenterCrop(), new RoundedCornersTransformation(iconRadius)).into(iconView);
        }
        // Called on every bind so a recycled holder drops the previous item's observer and picks
        // up this item's state.
        observeProgress();
    }

    @Override
    public void onChanged(Float progress) {
        showProgress(progress);
    }

    public void stopObserving() {
        if (progressData != null) {
            progressData.removeObserver(this);
            progressData = null;
        }
    }

    public final void observeProgress() {
        // When the item is not downloading, this clears any observer left from an earlier item and
        // shows the static download state.
        if (item == null || !item.tryAttachDownloading()) {
            if (progressData != null) {
                progressData.removeObserver(this);
                progressData = null;
            }
            showDownloadIcon();
            return;
        }
        LiveData<Float> progress = item.getProgress();
        // Re-registers only when the item hands back a different LiveData, so rebinding the same
        // item keeps a single observer.
        if (progressData != progress) {
            if (progressData != null) {
                progressData.removeObserver(this);
            }
            progressData = progress;
            if (progressData != null) {
                progressData.observeForever(this);
            }
        }
        // Shows the current value at once instead of waiting for the next emission.
        showProgress(progress != null ? progress.getValue() : null);
    }

    public final void requestDownload() {
        if (listener != null) {
            listener.onItemClick(position, item);
        }
        // Shows an empty ring right away, before the first progress emission arrives.
        showProgress(0f);
    }

    public void showProgress(Float progress) {
        if (downloadView == null) {
            return;
        }
        // A null or negative value means no download is in progress, and the listener receives -1
        // with no dialog listener.
        if (progress == null || progress < 0) {
            showDownloadIcon();
            if (listener != null) {
                listener.onProgressChanged(-1f,null);
            }
            return;
        }
        // Completion is only passed to the listener; the row finishes through onDownloadFinished
        // when the listener's dialog is dismissed.
        if (progress >= 1f) {
            if (listener != null) {
                listener.onProgressChanged(1f, new DownloadAdDialog.DownloadListenerAdapter() {
                    @Override
                    public void onDismissed() {
                        onDownloadFinished();
                    }
                });
            }
            return;
        }
        if (listener != null) {
            listener.onProgressChanged(progress,null);
        }
        downloadView.setVisibility(View.VISIBLE);
        // The ring drawable is created once per holder and reused for later progress updates.
        if (progressDrawable == null) {
            Context context = downloadView.getContext();
            progressDrawable = new CircleProgressDrawable(ContextCompat.getColor(context, R.color.public_color_brand),
                    ContextCompat.getColor(context, R.color.public_color_text_gray),
                    context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width),
                    context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height),
                    context.getResources().getDimension(R.dimen.audio_common_download_size));
        }
        downloadView.setImageDrawable(progressDrawable);
        progressDrawable.setProgress(progress);
    }

    public final void onDownloadFinished() {
        downloadView.setVisibility(View.GONE);
        GlideHelper.withView(iconView).load(item.getThumbnail())
                .transform(new CenterCrop(), new RoundedCornersTransformation(iconRadius)).into(iconView);
        // Posting the item selects this row through onItemChanged on every holder.
        postItem(item);
        if (progressData != null) {
            progressData.removeObserver(this);
            progressData = null;
        }
    }

    public final void showDownloadIcon() {
        // Local items have nothing to download, so the indicator is hidden.
        if (item.isLocal()) {
            downloadView.setVisibility(View.GONE);
        } else {
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setImageResource(R.drawable.ic_gif_down);
        }
    }
}
