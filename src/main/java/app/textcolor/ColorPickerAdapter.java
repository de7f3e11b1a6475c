/*
 * RecyclerView adapter for a color strip. Position 0 is a none item with its own layout, and
 * positions from 1 onward show ColorPalette colors shifted by one. Clicks report the position and
 * its color, or null for none, to colorListener. The highlighted cell changes only through
 * setSelectedIndex.
 */
package app.textcolor;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.ui.view.ColorView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import util.ScreenUtils;

import app.util2.ValueCallback;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {

    public final Context context;
    public final int[] colors = ColorPalette.getColors();
    /**
     * Holds an adapter position, not a color index. It starts at 0, the none item, whose binding
     * sets no selected state.
     */
    public int selectedIndex = 0;
    public ValueCallback<Integer> colorListener;
    public final int cornerRadius;
    public final int strokeColor;
    public final int strokeWidth;

    public ColorPickerAdapter(Context context) {
        this.context = context;
        cornerRadius = ScreenUtils.dpToPx(context, 4);
        strokeColor = ContextCompat.getColor(context, R.color.public_color_brand);
        strokeWidth = ScreenUtils.dpToPx(context, 2);
    }

    @Override
    public int getItemCount() {
        // position 0 is the "none" item
        return colors.length + 1;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            ((ImageView)holder.colorView).setImageResource(R.drawable.ic_none);
            holder.colorView.setBackgroundResource(R.drawable.bg_color_none);
        } else {
            holder.colorView.setBackgroundResource(0);
            ColorView colorView = (ColorView) holder.colorView;
            colorView.setColor(colors[position - 1]);
            colorView.setCornerRadius(cornerRadius);
            colorView.setStroke(strokeColor, strokeWidth);
            // Only the first and last color cells get corner gravity toward the outer side. With 8
            // colors the count is 9, so position 8 gets RIGHT. With a single color, position 1
            // matches the first test and gets LEFT.
            if (position == 1) {
                colorView.setCornerGravity(Gravity.LEFT);
            } else if (position == getItemCount() - 1) {
                colorView.setCornerGravity(Gravity.RIGHT);
            } else {
                colorView.setCornerGravity(Gravity.NO_GRAVITY);
            }
            colorView.setSelected(selectedIndex == position);
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =viewType == 0 ? LayoutInflater.from(context).inflate(R.layout.item_none, parent, false):LayoutInflater.from(context).inflate(R.layout.item_text_color, parent, false);
        ColorViewHolder viewHolder = new ColorViewHolder(itemView);
        viewHolder.itemView.setOnClickListener(v -> {
            onItemClick(viewHolder, v);
        });
        return viewHolder;
    }

    @SensorsDataInstrumented
    private void onItemClick(ColorViewHolder viewHolder, View view) {
        // Position 0 maps to null and position n to colors[n - 1]. The click itself leaves
        // selectedIndex unchanged.
        int index = viewHolder.getAbsoluteAdapterPosition();
        if (colorListener != null) {
            colorListener.onValue(index, index == 0 ? null : colors[index - 1]);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setColorListener(ValueCallback<Integer> listener) {
        this.colorListener = listener;
    }

    /**
     * Repaints only the old and new cells. A negative previous index is skipped, and passing the
     * current index again does nothing.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex == index) {
            return;
        }
        int prevIndex = selectedIndex;
        selectedIndex = index;
        if (prevIndex >= 0) {
            notifyItemChanged(prevIndex);
        }
        notifyItemChanged(index);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            // Both item layouts use this id. Binding casts the view to ImageView for the none item
            // and to ColorView for color items.
            colorView = itemView.findViewById(R.id.toolbar_text_color);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 selects the none layout in onCreateViewHolder and the none branch in
        // onBindViewHolder.
        if(position == 0)return 0;
        return 1;
    }
}
