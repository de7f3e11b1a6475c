/*
 * Shows makeup items as a RecyclerView list of icon-and-label rows and keeps track of one selected
 * index. The list arrives through setItems, and onBindViewHolder chooses each icon from one of
 * three sources: a bundled drawable for the item named "none", a bitmap decoded by
 * RenderResProvider when the type id is under 10, or a Glide load from the app's assets otherwise.
 * Selection moves either by a row tap or by setCheckedPosition. Both copy selectedPosition into
 * lastSelectedPosition before overwriting it, then redraw the old and new rows; a tap also reports
 * the item to the registered listener.
 */
package app.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import render.resource.RenderResProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 美妆adapter
 *
 */
public final class MakeupAdapter extends RecyclerView.Adapter<MakeupAdapter.MakeupViewHolder> {
    static {
        new Companion(null);
    }

    public final Context context;
    public OnItemClickListener listener;
    public List<MakeupDataSource.MakeupGroup.MakeupItem> items;

    /**
     * Starts at -1 so that the first selection change has no earlier row to redraw, because the
     * redraw steps skip negative indexes.
     */
    public int lastSelectedPosition;
    /**
     * Left at the int default of 0, so the first row is drawn selected until another index is set.
     */
    public int selectedPosition;
    /**
     * Decodes thumbnails for items with a type id below 10. Because the field is public,
     * onBindViewHolder checks it for null and then passes a null bitmap to Glide.
     */
    public RenderResProvider imageDecoder;

    public MakeupAdapter(Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        lastSelectedPosition = -1;
        this.context = context;
        // Starts empty, so getItemCount returns 0 and no rows show until setItems is called.
        items = new ArrayList();
        imageDecoder = new RenderResProvider(this.context);
    }

    /**
     * Only stores the index and redraws nothing, so the highlight moves on screen only after the
     * caller refreshes the adapter.
     */
    public final void setSelectedPosition(int value) {
        selectedPosition = value;
    }

    /**
     * 设置选中的美妆item变化
     */
    public final void setCheckedPosition(int value) {
        // Unlike setSelectedPosition, this records the previous position and refreshes both rows.
        lastSelectedPosition = selectedPosition;
        selectedPosition = value;
        // Example: moving from 2 to 5 redraws row 5 and then row 2. Passing -1 clears the
        // selection and redraws only the old row.
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
        if (lastSelectedPosition >= 0) {
            notifyItemChanged(lastSelectedPosition);
        }
    }

    /**
     * 设置美妆列表
     *
     */
    public final void setItems(List<MakeupDataSource.MakeupGroup.MakeupItem> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Keeps the caller's list object itself, so later edits to that list appear only after
        // another notify call.
        items = value;
        notifyDataSetChanged();
    }

    public final void setLastSelectedPosition(int value) {
        lastSelectedPosition = value;
    }

    /**
     * 设置点击事件回调
     *
     */
    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 返回列表总长度
     *
     * @return int
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    public final List<MakeupDataSource.MakeupGroup.MakeupItem> getItems() {
        return items;
    }

    public final int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return listener;
    }

    /**
     * 创建viewHolder
     *
     * @param parent   ViewGroup
     * @param viewType int
     *
     * @return MakeupViewHolder
     */
    @Override
    public MakeupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        //加载条目布局
        View v = LayoutInflater.from(this.context).inflate(R.layout.camera_makeup_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(v, "v");
        return new MakeupViewHolder(v);
    }

    /**
     * 绑定条目数据
     *
     * @param holder   MakeupViewHolder
     * @param position int
     */
    @Override
    public void onBindViewHolder(MakeupViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        //绑定数据
        holder.getLabel().setText(items.get(position).getName());
        MakeupDataSource.MakeupGroup.MakeupItem makeupItem = items.get(position);
        String itemPath = items.get(position).getThumbPath();

        //设置图标
        if (Intrinsics.areEqual(makeupItem.getName(), "none")) {
            holder.getIcon().setImageResource(R.drawable.icon32_beauty_makeup_none);
        } else {
            if (makeupItem.getTypeId() < 10) {
                RenderResProvider renderResProvider = imageDecoder;
                Bitmap bitmap = renderResProvider == null ? null : renderResProvider.decodeBitmap(itemPath, 1);
                Glide.with(this.context).load(bitmap).into(holder.getIcon());
            } else {
                Glide.with(this.context).load("file:///android_asset/" + itemPath).into(holder.getIcon());
            }
        }
        //更新选中的状态
        holder.itemView.setSelected(selectedPosition == position);
        holder.getLabel().setSelected(selectedPosition == position);
        holder.getIcon().setSelected((selectedPosition == position));

        holder.itemView.setOnClickListener(v -> {
            // Same order as setCheckedPosition: save the old index, redraw the new row, then
            // redraw the old row if there was one. Tapping the row that is already selected
            // redraws it twice.
            lastSelectedPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
            if (lastSelectedPosition >= 0) {
                notifyItemChanged(lastSelectedPosition);
            }
            // The listener runs after the selection fields change, so getSelectedPosition already
            // returns the tapped index inside the callback.
            if (listener != null) {
                OnItemClickListener itemClickListener = listener;
                itemClickListener.onItemClick(items.get(position), position);
            }
            // Passes the tapped view to the Sensors Data analytics SDK's click tracking.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 美妆item点击事件回调
     *
     */
    public interface OnItemClickListener {

        /**
         * 美妆点击事件回调
         *
         * @param item     MakeupItem
         * @param position int
         *
         */
        void onItemClick(MakeupDataSource.MakeupGroup.MakeupItem item, int position);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public final class MakeupViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public MakeupViewHolder(View itemView) {
            super(itemView);
            // Both child views are looked up once, when the holder is created. If the layout lacks
            // beauty_icon or beauty_txt, the not-null check throws here instead of failing later
            // during binding.
            Intrinsics.checkNotNullParameter(itemView, "itemView");

            View iconView = itemView.findViewById(R.id.beauty_icon);
            Intrinsics.checkNotNullExpressionValue(iconView, "itemView.findViewById(R.id.beauty_icon)");
            icon = (ImageView) iconView;
            View labelView = itemView.findViewById(R.id.beauty_txt);
            Intrinsics.checkNotNullExpressionValue(labelView, "itemView.findViewById(R.id.beauty_txt)");
            label = (TextView) labelView;
        }

        public final ImageView getIcon() {
            return this.icon;
        }

        public final TextView getLabel() {
            return this.label;
        }
    }
}
