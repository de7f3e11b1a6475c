/*
 * Shows an editable row of media clips in a RecyclerView: each row has a cover image, a selection
 * highlight with a trim icon, and add and delete buttons, and rows can be reordered by dragging.
 * Clicks go to the OnClipActionListener with the row's current adapter position. Drag callbacks
 * arrive in the order onDragStart, then any number of onItemMove steps, then onDragEnd. The moves
 * change the items list in place and keep selectedPosition on the same clip. The dragging flag
 * hides the add and delete buttons on every row that is bound while it is set.
 */
package com.soldaza.phone.ui.edit.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import util.ScreenUtils;

import app.filter.RoundedCornersTransformation;

import app.resource.adapter.ItemDragCallback;

import glide.GlideHelper;

import java.util.Collections;
import java.util.List;

public class ThemeClipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemDragCallback.DragListener {
    public Context context;
    public List<MediaResourceInfo> items;
    /**
     * Index of the highlighted clip; -1 means no clip is highlighted.
     */
    public int selectedPosition = -1;
    /**
     * Selection held just before the latest click, or before the latest drag of the selected clip
     * itself.
     */
    public int lastSelectedPosition = -1;
    public OnClipActionListener listener;
    /**
     * Read in onBindViewHolder, so it only affects rows when they are rebound.
     */
    public boolean dragging = false;
    /**
     * Both hold the positions of the most recent onItemMove step, not of the whole drag, and stay
     * -1 until a move happens; onDragEnd reports them.
     */
    public int fromPosition = -1;
    public int toPosition = -1;

    /**
     * Rebinds the old row and then the new one, so the highlight moves; if the value is unchanged,
     * only that row is rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            notifyItemChanged(this.selectedPosition);
        }
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
    }

    public ThemeClipAdapter(Context context, List<MediaResourceInfo> items, OnClipActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClipViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_theme_clip_resource, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderBase, int position) {
        ClipViewHolder holder = (ClipViewHolder) holderBase;
        MediaResourceInfo info = items.get(position);
        // Bound rows are recycled, so both branches set the highlight state explicitly rather than
        // relying on the previous contents.
        if (position == selectedPosition) {
            holder.trimIcon.setVisibility(View.VISIBLE);
            holder.shadowView.setBackgroundResource(R.drawable.shape_theme_item_select);
        } else {
            holder.trimIcon.setVisibility(View.GONE);
            holder.shadowView.setBackground(null);
        }
        // Only clips whose type is not 2 get their duration text cleared; for type 2 this method
        // leaves the text untouched.
        if (info.type != 2) {
            holder.durationText.setText("");
        }
        // This is why onDragStart rebinds the other rows: the buttons are only hidden when a row
        // is rebound.
        if (dragging) {
            holder.addButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }else {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // The listeners are set again on every bind and read the holder's position only when
        // clicked, so they still point at the right clip after moves.
        holder.addButton.setOnClickListener(v -> onAddClick(holder,v));
        holder.coverImage.setOnClickListener(v -> onSelectClick(holder,v));
        holder.deleteButton.setOnClickListener(v -> onDeleteClick(holder,v));
        // The cover's current drawable is the placeholder, so a recycled view keeps its old image
        // until the new one loads; covers are center-cropped with corners rounded by 10dp.
        GlideHelper.withContext(context).load(info.path)
                .transform(new CenterCrop(), new RoundedCornersTransformation(ScreenUtils.dp2px(context, 10)))
                .skipMemoryCache(false)
                .placeholder(holder.coverImage.getDrawable())
                .into(holder.coverImage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SensorsDataInstrumented
    private void onSelectClick(ClipViewHolder holder, View view) {
        // The selection only changes when a listener is present; both the previous and the new row
        // are rebound so that exactly one stays highlighted.
        if (listener != null) {
            lastSelectedPosition = selectedPosition;
            selectedPosition = holder.getAbsoluteAdapterPosition();
            notifyItemChanged(lastSelectedPosition);
            notifyItemChanged(selectedPosition);
            listener.onClipSelect(selectedPosition);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onAddClick(ClipViewHolder holder, View view) {
        if (listener != null) {
            listener.onClipAdd(holder.getAdapterPosition());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onDeleteClick(ClipViewHolder holder, View view) {
        // A delete is ignored while only one clip remains, so this button cannot empty the list.
        if (items.size() != 1) {
            if (listener != null) {
                TrackEventUtils.trackEvent("theme_data", "button", "clip_delete");
                TrackEventUtils.reportEvent("theme_data", "button", "clip_delete");
                listener.onClipDelete(holder.getAdapterPosition());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public class ClipViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView durationText;
        public View shadowView;
        public ImageView addButton;
        public ImageView deleteButton;
        public ImageView trimIcon;

        public ClipViewHolder(@NonNull View itemView) {
            super(itemView);
            shadowView = itemView.findViewById(R.id.view_shadow);
            coverImage = itemView.findViewById(R.id.image_cover);
            durationText = itemView.findViewById(R.id.text_duration);
            trimIcon = itemView.findViewById(R.id.iv_trim);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            addButton = itemView.findViewById(R.id.image_add);
        }
    }

    public interface OnClipActionListener {
        /**
         * @param position 点击添加按钮
         */
        void onClipAdd(int position);

        /**
         * @param position 选择资源
         */
        void onClipSelect(int position);

        /**
         * @param position 删除资源
         */
        void onClipDelete(int position);

        /**
         * 拖拽结束
         */
        void onClipMoved(int fromPosition, int toPosition);

        /**
         * 拖拽开始
         */
        void onClipDragStart();
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder viewHolder) {
        // The dragged row's buttons are hidden directly on its holder, while every other row is
        // rebound through notifyItemChanged to pick up the dragging flag.
        if (viewHolder instanceof ThemeClipAdapter.ClipViewHolder) {
            dragging = true;
            ClipViewHolder resourceViewHolder = (ClipViewHolder) viewHolder;
            resourceViewHolder.deleteButton.setVisibility(View.GONE);
            resourceViewHolder.addButton.setVisibility(View.GONE);
            for (int i = 0; i < getItemCount(); i++) {
                if (i != viewHolder.getAdapterPosition()) {
                    notifyItemChanged(i);
                }
            }
            if (listener != null) {
                listener.onClipDragStart();
            }
        }
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target, int fromPosition, int toPosition) {
        if (viewHolder instanceof ThemeClipAdapter.ClipViewHolder) {
            // Adjacent swaps shift the clips in between by one place. For example, moving from 1
            // to 3 on [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            // The selection follows the item being dragged. If another item is pushed past the
            // selected one, selectedPosition shifts by one to stay on the same item.
            if (fromPosition == selectedPosition) {
                lastSelectedPosition = selectedPosition;
                selectedPosition = toPosition;
            } else if (fromPosition < selectedPosition && toPosition >= selectedPosition) {
                // Example: with clip C selected at 2 in [A,B,C,D], moving 0 to 3 gives [B,C,D,A],
                // so C and the selection are now at 1.
                selectedPosition--;
            } else if (fromPosition > selectedPosition && toPosition <= selectedPosition) {
                selectedPosition++;
            }
            this.fromPosition = fromPosition;
            this.toPosition = toPosition;
            // Tells the RecyclerView about the same move the swap loop made, so the views stay in
            // step with the list.
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onDragEnd(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ThemeClipAdapter.ClipViewHolder) {
            // Clearing the flag before the full rebind brings the add and delete buttons back on
            // every row.
            dragging = false;
            notifyDataSetChanged();
            if (listener != null) {
                TrackEventUtils.trackEvent("theme_data", "button", "clip_sequence");
                TrackEventUtils.reportEvent("theme_data", "button", "clip_sequence");
                listener.onClipMoved(fromPosition, toPosition);
            }
        }
    }

    /**
     * Replaces the list reference and redraws all rows; selectedPosition is kept as it is, even if
     * it lies past the end of the new list.
     */
    public void setItems(List<MediaResourceInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
