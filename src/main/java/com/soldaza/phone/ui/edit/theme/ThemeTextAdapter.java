/*
 * Shows a list of ThemeBundle text resources as cover thumbnails with a label, and tracks one
 * selected row, where -1 means none. A tap on the cover of an unselected row reports the bundle's
 * duration through onProgress and moves the selection there. A tap on the row that is already
 * selected reports its type through onSelected. Selection changes redraw only the old and new
 * rows, while setItemText edits one file entry of the selected bundle in place and redraws
 * everything.
 */
package com.soldaza.phone.ui.edit.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.filter.RoundedCornersTransformation;
import app.theme.ThemeBundle;

import util.ScreenUtils;

import glide.GlideHelper;

import java.util.List;

public class ThemeTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<ThemeBundle> items;
    public int selectedPosition = -1;
    public OnTextSelectListener listener;

    public ThemeTextAdapter(Context context, List<ThemeBundle> items, OnTextSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        TextViewHolder holder = (TextViewHolder) viewHolder;
        ThemeBundle info = items.get(i);
        if (i == selectedPosition) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.shadowView.setBackgroundResource(R.drawable.shape_theme_item_select);
        } else {
            holder.editButton.setVisibility(View.GONE);
            holder.shadowView.setBackground(null);
        }
        holder.textView.setText(info.getFile(0));
        // Only the cover responds to taps, not the whole row.
        holder.cover.setOnClickListener(v -> onItemClick(i, info, v));
        GlideHelper.withContext(context)
                .load(info.getName())
                .transform(new CenterCrop(), new RoundedCornersTransformation(ScreenUtils.dpToPx(context, 8)))
                .skipMemoryCache(false)
                .placeholder(holder.cover.getDrawable())
                .into(holder.cover);
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public ImageView editButton;
        public TextView textView;
        public View shadowView;

        public TextViewHolder(View itemView) {
            super(itemView);
            shadowView = itemView.findViewById(R.id.view_shadow);
            cover = itemView.findViewById(R.id.image_cover);
            textView = itemView.findViewById(R.id.tv_text);
            editButton = itemView.findViewById(R.id.iv_edit);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TextViewHolder(LayoutInflater.from(context).inflate(R.layout.item_theme_text_resource, null));
    }


    @SensorsDataInstrumented
    private void onItemClick(int position, ThemeBundle info, View v) {
        if (listener != null) {
            // Example: with row 3 selected, tapping 3 calls onSelected(type); tapping 5 calls
            // onProgress(duration), rows 3 and 5 redraw, and the selection becomes 5.
            if (selectedPosition == position) {
                listener.onSelected(info.type);
            } else {
                listener.onProgress(info.duration);
            }
            // Both rows are queued for rebinding; by the time they bind, selectedPosition holds
            // the new value, so only the tapped row is highlighted.
            notifyItemChanged(selectedPosition);
            notifyItemChanged(position);
            selectedPosition = position;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Scans linearly for the first bundle whose type equals the id and returns -1 when none
     * matches.
     */
    public int indexOfThemeId(int themeId) {
        for (ThemeBundle bundle : items) {
            if (bundle.type == themeId) {
                return items.indexOf(bundle);
            }
        }
        return -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The previously selected row is redrawn only when the selection really moves; the new row is
     * always redrawn.
     */
    public void setSelectedPosition(int pos) {
        if (pos != selectedPosition) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = pos;
        notifyItemChanged(selectedPosition);
    }

    public interface OnTextSelectListener {
        void onProgress(float duration);

        void onSelected(int themeId);
    }

    public void setItemText(String textInfo, int index) {
        // Does nothing unless a row is selected and index lies inside that bundle's files list.
        if (selectedPosition < 0 || selectedPosition >= getItemCount() || index < 0 || index >= items.get(selectedPosition).files.size()) {
            return;
        }
        items.get(selectedPosition).files.set(index, textInfo);
        notifyDataSetChanged();
    }
}
