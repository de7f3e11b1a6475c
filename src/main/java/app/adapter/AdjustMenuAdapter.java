/*
 * Drives a RecyclerView menu of colour-adjustment entries. Row 0 is a fixed none entry, and each
 * later row shows iconIds and textIds at index position-1. A row looks selected when its adapter
 * position equals selectedPosition. Clicking an adjustment row moves selectedPosition, rebinds the
 * old and new rows and reports the position to listener. Clicking the none row reports 0 but
 * leaves selectedPosition alone. Every click is also passed to SensorsDataAutoTrackHelper.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.anythink.core.common.ui.MarqueeTextView;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ValueCallback;
import app.sticker3.ResourceUtils;

/**
 * 调色菜单列表适配器。
 * <p>
 * 该适配器负责：
 * </p>
 * <p>1. 展示 none 和颜色调整项列表</p>
 * <p>2. 维护当前选中下标</p>
 * <p>3. 将点击事件回调给外部监听器</p>
 */
public class AdjustMenuAdapter extends RecyclerView.Adapter<AdjustMenuAdapter.AdjustViewHolder> {

    /** 调色项对应的图标资源数组。 */
    public int[] iconIds = new int[]{
            R.drawable.selector_adjust_exposure,
            R.drawable.selector_adjust_contrast,
            R.drawable.selector_adjust_saturation,
            R.drawable.selector_adjust_vibrance,
            R.drawable.selector_adjust_hsl,
            R.drawable.selector_adjust_black,
            R.drawable.selector_adjust_white,
            R.drawable.selector_adjust_brightness,
            R.drawable.selector_adjust_highlight,
            R.drawable.selector_adjust_shadow,
            R.drawable.selector_adjust_temperature,
            R.drawable.selector_adjust_tint,
            R.drawable.selector_adjust_vignetting
    };

    /** 调色项对应的文本资源数组。 */
    public int[] textIds = new int[]{
            R.string.bottom_adjust_exposure,
            R.string.bottom_adjust_contrast,
            R.string.bottom_adjust_saturation,
            R.string.bottom_adjust_vibrance,
            R.string.bottom_adjust_HSL,
            R.string.bottom_adjust_black,
            R.string.bottom_adjust_white,
            R.string.bottom_adjust_brightness,
            R.string.bottom_adjust_highlight,
            R.string.bottom_adjust_shadow,
            R.string.bottom_adjust_temperature,
            R.string.bottom_adjust_tone,
            R.string.bottom_adjust_vignetting
    };

    /** 当前选中下标。 */
    public int selectedPosition = 1;

    /** 点击回调监听器。 */
    public ValueCallback<Object> listener;

    /**
     * 设置点击回调监听器。
     *
     * @param listener 外部监听器
     */
    public void setListener(ValueCallback<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the none entry, so the 13 icons give 14 rows; iconIds and textIds must
        // stay the same length because both are read with the same index.
        return iconIds.length + 1;
    }

    /**
     * 绑定 none 项。
     *
     * @param position 当前下标
     * @param holder 当前视图持有者
     */
    public final void bindNoneItem(int position, AdjustViewHolder holder) {
        AdjustViewHolder.getIcon(holder).setBackgroundResource(R.drawable.selector_adjust_none);
        AdjustViewHolder.getName(holder).setText(ResourceUtils.getString(R.string.none));
        // The none row looks selected only while selectedPosition is 0, and its own click never
        // sets that value.
        holder.itemView.setSelected(selectedPosition == position);
        holder.itemView.setOnClickListener(v -> {
            onNoneClick(v);
        });
    }

    /**
     * 处理 none 项点击事件。
     *
     * @param v 当前被点击的视图
     */
    @SensorsDataInstrumented
    private void onNoneClick(View v) {
        if (listener != null) {
            // Reports position 0 with no payload and leaves selectedPosition and the highlighted
            // row unchanged.
            listener.onValue(0, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 获取当前选中下标。
     *
     * @return 当前选中下标
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(AdjustViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (position == 0) {
            bindNoneItem(position, holder);
            return;
        }
        // Shifts by one to skip the none row: adapter position 3 reads iconIds[2] and textIds[2].
        int realPosition = position - 1;
        // For a position outside the arrays, the holder is left showing whatever it was last bound
        // with.
        if (realPosition < 0 || realPosition >= iconIds.length) {
            return;
        }
        int iconId = iconIds[realPosition];
        int textId = textIds[realPosition];
        AdjustViewHolder.getIcon(holder).setBackgroundResource(iconId);
        AdjustViewHolder.getName(holder).setText(ResourceUtils.getString(textId));
        holder.itemView.setSelected(selectedPosition == position);
        holder.itemView.setOnClickListener(v -> {
            // A click on the already selected row is ignored, except when the selected position is
            // 5; that passes the check and fires the listener again.
            if (selectedPosition == 5 || selectedPosition != position) {
                // Keeps the old position so both the previous and the new row are rebound and swap
                // their selected look.
                int oldPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(oldPosition);
                notifyItemChanged(selectedPosition);

                if (listener != null) {
                    // The listener gets the adapter position, which is one more than the index
                    // into iconIds and textIds.
                    listener.onValue(position, null);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public AdjustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so that RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adjust_new, parent, false);
        return new AdjustViewHolder(view);
    }

    /**
     * 调色菜单条目的视图持有者。
     */
    public static class AdjustViewHolder extends RecyclerView.ViewHolder {
        /** 调色项图标控件。 */
        public final ImageView icon;
        /** 调色项名称控件。 */
        public final MarqueeTextView name;

        /**
         * 创建调色菜单条目持有者。
         *
         * @param itemView 条目根视图
         */
        public AdjustViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_name);
        }

        /**
         * 获取当前条目的图标控件。
         *
         * @param viewHolder 当前条目持有者
         */
        public static ImageView getIcon(AdjustViewHolder viewHolder) {
            return viewHolder.icon;
        }

        /**
         * 获取当前条目的名称控件。
         *
         * @param viewHolder 当前条目持有者
         */
        public static MarqueeTextView getName(AdjustViewHolder viewHolder) {
            return viewHolder.name;
        }
    }
}
