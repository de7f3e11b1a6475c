/*
 * Binds a list of ClipInfo music choices into RecyclerView rows and keeps one selected row, which
 * is row 0 until changed because selectedPosition starts at zero. Row 0 is the no-music choice and
 * a tap on row 1 always selects its clip. A tap on a later row selects its clip, or asks the
 * listener for editing when the row has no path or shows the edit button. Each click updates the
 * selection, notifies the listener and redraws every row, so the highlight, marquee and edit
 * button follow the new selection.
 */
package com.soldaza.phone.ui.edit.theme;

import android.content.Context;
import android.text.TextUtils;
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
import app.theme.ClipInfo;

import utils.PreferenceUtils;
import util.ScreenUtils;

import glide.GlideHelper;

import java.util.List;

public class ThemeMusicAdapter extends RecyclerView.Adapter<ThemeMusicAdapter.MusicViewHolder> {

    public Context context;
    public List<ClipInfo> items;
    public int selectedPosition;
    public OnMusicItemListener listener;

    public ThemeMusicAdapter(Context context, List<ClipInfo> items, OnMusicItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }


    @Override
    public ThemeMusicAdapter.MusicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MusicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_theme_music, null));
    }

    @Override
    public void onBindViewHolder(ThemeMusicAdapter.MusicViewHolder holder, final int i) {
        ClipInfo info = items.get(i);
        //设置选中item的状态
        if (selectedPosition == i) {
            // The edit button is shown only for position 2; every other row hides it, since
            // holders are recycled across positions.
            holder.editButton.setVisibility(i == 2 ? View.VISIBLE : View.GONE);
            holder.shadowView.setBackgroundResource(R.drawable.shape_theme_item_select);
            // Marquee scrolling needs both the MARQUEE ellipsize and setSelected(true); unselected
            // rows go back to END ellipsis and setSelected(false).
            holder.nameView.setTextColor(context.getColor(R.color.public_color_brand));
            holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.nameView.setSelected(true);
            holder.nameView.setFocusable(true);
        } else {
            holder.editButton.setVisibility(View.GONE);
            holder.shadowView.setBackground(null);
            holder.nameView.setTextColor(context.getColor(R.color.white));
            holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
            holder.nameView.setSelected(false);
            holder.nameView.setFocusable(false);
        }

        if (i == 0) {
            //无音乐选中状态
            if (PreferenceUtils.getBoolean("debug_tool_enable_resid", false)) {
                holder.nameView.setText(info.tag + "_" + info.name);
            } else {
                holder.nameView.setText(info.name);
            }
            holder.cover.setScaleType(ImageView.ScaleType.CENTER);
            // Here info.index is used as a drawable resource id, not as a position.
            holder.cover.setImageResource(info.index);
        } else {
            // A row past 0 with no path gets a blank name and its index drawable instead of a
            // loaded cover.
            if (TextUtils.isEmpty(info.path)) {
                holder.nameView.setText("");
                holder.cover.setScaleType(ImageView.ScaleType.CENTER);
                holder.cover.setImageResource(info.index);
            } else {
                //设置图片
                if (PreferenceUtils.getBoolean("debug_tool_enable_resid", false)) {
                    holder.nameView.setText(info.tag + "_" + info.name);
                } else {
                    holder.nameView.setText(info.name);
                }
                // The cover is center-cropped with 11 dp rounded corners, and info.index shows
                // until the image arrives.
                GlideHelper.withContext(context)
                        .load(info.cover)
                        .transform(new CenterCrop(), new RoundedCornersTransformation(ScreenUtils.dpToPx(context, 11)))
                        .skipMemoryCache(false)
                        .placeholder(info.index)
                        .into(holder.cover);
            }
        }
        // The lambda captures the position and holder of this binding; each rebind replaces it.
        holder.itemView.setOnClickListener(v -> onItemClick(i, info, holder, v));
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public ImageView editButton;
        public TextView nameView;
        public View shadowView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.image_cover);
            editButton = itemView.findViewById(R.id.iv_edit);
            nameView = itemView.findViewById(R.id.text_name);
            shadowView = itemView.findViewById(R.id.view_shadow);
        }


    }


    @SensorsDataInstrumented
    private void onItemClick(int position, ClipInfo info, MusicViewHolder holder, View v) {
        // Without a listener the click changes nothing but is still tracked.
        if (listener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (position == 0) {
            selectedPosition = position;
            listener.onNoneSelected();
        } else if (position == 1) {
            selectedPosition = position;
            listener.onMusicSelected(info);
        } else if (TextUtils.isEmpty(info.path) || holder.editButton.getVisibility() == View.VISIBLE) {
            listener.onEditRequested();
        } else {
            selectedPosition = position;
            listener.onMusicSelected(info);
        }
        // Every row is redrawn, since both the old and new selected rows change their look.
        notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does not notify the adapter, so the highlight moves only on the next rebind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnMusicItemListener {
        void onNoneSelected();

        void onMusicSelected(ClipInfo info);

        void onEditRequested();
    }

}
