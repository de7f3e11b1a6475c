/*
 * Shows a template's slots as a numbered strip. A slot holding media shows its cover, a mask and a
 * delete icon, while an empty slot shows an add placeholder. selectedIndex marks the highlighted
 * slot, and findFirstEmptySlot moves it to the first empty one; redrawing is left to the caller's
 * notify calls. Row clicks pass through onClipClick, which may dismiss a guide popup before
 * calling the TemplateClipListener, and delete clicks report the slot together with the current
 * selectedIndex. onBindViewHolder casts to TemplateClipViewHolder, which onCreateViewHolder always
 * returns.
 */
package app.resource.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.ui.resource.bean.TemplateClipInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.filter.RoundedCornersTransformation;

import app.util2.TimeFormat;

import editor.popup.UserGuidePopup;

import util.ScreenUtils;

import glide.GlideHelper;

import java.util.List;

public class TemplateClipAdapter extends BaseClipAdapter {

    /**
     * The same context as the base class field, kept under a second name.
     */
    public final Context context;
    public List<TemplateClipInfo> clips;
    public int selectedIndex = 0;
    public int spacingPx = 0;
    /**
     * When false, no row shows its trim time.
     */
    public boolean showTrimTime;

    public TemplateClipAdapter(Context context, List<TemplateClipInfo> clips, boolean showTrimTime) {
        super(context);
        this.context = context;
        this.clips = clips;
        this.spacingPx = ScreenUtils.dpToPx(context, 10);
        this.showTrimTime = showTrimTime;
    }

    public TemplateClipListener listener;

    public interface TemplateClipListener {
        void onItemClick(int pos);

        void onClearClick(int pos, int selectedIndex);
    }

    /**
     * Optional; when it is set, clicking a filled slot dismisses the template clip edit guide.
     */
    public UserGuidePopup popupTracker;

    @Override
    public int getItemCount() {
        return clips.size();
    }

    /**
     * Returns the first slot without media and also stores it in selectedIndex. With three slots
     * all filled it returns 3, which matches no row, so nothing is highlighted; an empty list
     * gives 0.
     */
    public int findFirstEmptySlot() {
        int size = clips.size();
        for (int i = 0; i < size; i++) {
            TemplateClipInfo clip = clips.get(i);
            MediaResourceInfo resourceInfo = clip.getMediaResourceInfo();
            if (resourceInfo == null) {
                selectedIndex = i;
                return i;
            }
        }
        selectedIndex = size;
        return size;
    }

    @Override
    public void onBindViewHolder(ClipViewHolder viewHolder, int position) {
        TemplateClipViewHolder holder = (TemplateClipViewHolder) viewHolder;
        TemplateClipInfo clipInfo = clips.get(position);
        MediaResourceInfo resourceInfo = clipInfo.getMediaResourceInfo();
        if (resourceInfo != null) {
            // A cover bitmap held in memory is used only while it is not recycled. Otherwise the
            // cover loads from coverPath, or from path when coverPath is null or empty.
            if (resourceInfo.coverBitmap != null && !resourceInfo.coverBitmap.isRecycled()) {
                GlideHelper.withContext(context)
                        .load(resourceInfo.coverBitmap)
                        .transform(new CenterCrop(), new RoundedCornersTransformation(spacingPx))
                        .into(holder.getCoverView());
            } else {
                GlideHelper.withContext(context)
                        .load(TextUtils.isEmpty(resourceInfo.coverPath) ? resourceInfo.path : resourceInfo.coverPath)
                        .transform(new CenterCrop(), new RoundedCornersTransformation(spacingPx))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.getCoverView());
            }
            holder.getDeleteView().setVisibility(View.VISIBLE);
            holder.maskingView.setVisibility(View.VISIBLE);
        } else {
            // An empty slot gets the add placeholder directly, with the delete icon and the mask
            // hidden.
            holder.getCoverView().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_add_template_resource));
            holder.getDeleteView().setVisibility(View.GONE);
            holder.maskingView.setVisibility(View.GONE);
        }
        // The background is cleared on the other rows because holders are recycled.
        if (selectedIndex == position) {
            holder.getCoverView().setBackground(ContextCompat.getDrawable(context, R.drawable.shape_check_filter_bg));
        } else {
            holder.getCoverView().setBackground(null);
        }
        // Trim time shows only when enabled and above zero. INVISIBLE keeps the label's space, so
        // the row layout does not shift.
        if (showTrimTime && clipInfo.getTrimTime()>0L) {
            holder.getDurationView().setVisibility(View.VISIBLE);
            holder.getDurationView().setText(TimeFormat.formatSeconds(clipInfo.getTrimTime()));
        } else {
            holder.getDurationView().setVisibility(View.INVISIBLE);
        }
        // Slots are numbered from 1, so position 0 shows "1".
        String sort = String.valueOf(position + 1);
        holder.sortText.setText(sort);
        // position is fixed at bind time, while selectedIndex is read when the click happens.
        holder.getDeleteView().setOnClickListener(view -> {
            if (listener != null) {
                listener.onClearClick(position, selectedIndex);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        viewHolder.itemView.setOnClickListener(v -> onClipClick(resourceInfo, position, v));
    }

    @SensorsDataInstrumented
    private void onClipClick(MediaResourceInfo resourceInfo, int position, View v) {
        if (popupTracker != null && resourceInfo != null) {
            // Only filled slots dismiss the popup; an empty slot still reports the click.
            popupTracker.dismissTypeDelayed("pop_type_template_clip_edit");
        }
        if (listener != null) {
            listener.onItemClick(position);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @NonNull
    @Override
    public ClipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_select_clip, parent, false);
        return new TemplateClipViewHolder(inflate);
    }

    public void setListener(TemplateClipListener listener) {
        this.listener = listener;
    }

    public class TemplateClipViewHolder extends ClipViewHolder {
        public TextView sortText;
        public View maskingView;

        public TemplateClipViewHolder(View itemView) {
            super(itemView);
            sortText = itemView.findViewById(R.id.tv_clip_sort);
            maskingView = itemView.findViewById(R.id.view_text_masking);
        }
    }
}
