/*
 * Shows a fixed palette of colour ints as RecyclerView swatches, one per entry, with one
 * highlighted position. A tap reports the tapped position and its colour to the listener set
 * through setOnColorSelectedListener and passes the view to the click tracker, but it does not
 * move the highlight. The highlight moves only when the caller passes a position to
 * setSelectedColor. That method rebinds the old and new rows, so onBindViewHolder shows the
 * background view on the selected row and hides it on the others.
 */
package app.progress;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import util.ScreenUtils;

import app.util2.ValueCallback;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {
    public final Context context;
    /**
     * Colour values in display order; the adapter position is the index into this array, and
     * getColors hands out this same array.
     */
    public final int[] colors = {-1, -2500135, -5723992, -11250604, -16777216, -402713, -1470065, -1217444,
            -1427136, -5295811, -6094848, -65536, -12439, -671418, -25009, -29696,
            -43776, -556, -107, -256, -401590, -23808, -8820409, -13859,
            -29256, -37999, -1285225, -49447, -53388, -3538782, -4325145, -1390081,
            -3369473, -6408449, -8763483, -10682190, -12255007, -12451712, -4269069, -9708289,
            -10433542, -16661505, -12340263, -10642452, -16741633, -16750849, -16761157, -16766287,
            -3477260, -5773845, -11147835, -8202014, -10695966, -11819319, -13734524, -1442118,
            -3342545, -865971, -7667968, -10431616, -16727803, -16017354, -16752098, -14992084,
            -3813794, -7496133, -10913732, -12362950, -16758210, -6900322, -12545913, -12485517,
            -6635317, -9335108, -11970960, -9342607, -3557177, -5925977, -8956822, -3703436,
            -6336707, -9948416, -12574976};
    public ValueCallback<Integer> listener;
    /**
     * Starts at 0, so the first swatch is highlighted until setSelectedColor is called.
     */
    public int selectedPosition = 0;

    public ColorPickerAdapter(Context context) {
        this.context = context;
        ScreenUtils.dp2px(context, 4);
        ContextCompat.getColor(context, R.color.public_color_brand);
        ScreenUtils.dp2px(context, 2);
    }

    @SensorsDataInstrumented
    private void onItemClick(ColorViewHolder holder, View view) {
        // Reads the position at click time rather than at creation time, since the holder may have
        // been rebound to another row since it was built.
        int position = holder.getAbsoluteAdapterPosition();
        if (listener != null) {
            listener.onValue(position, colors[position]);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public int[] getColors() {
        return colors;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.colorView.setBackground(new ColorDrawable(colors[position]));
        // INVISIBLE rather than GONE keeps the background view's space in the layout whether or
        // not the row is selected.
        holder.backgroundView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_progress_style_color, parent, false);
        ColorViewHolder holder = new ColorViewHolder(itemView);
        // The lambda captures the holder so that each click looks up that holder's current
        // position.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
        return holder;
    }

    public void setOnColorSelectedListener(ValueCallback<Integer> listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int pos) {
        // Example: with 3 selected, setSelectedColor(7) rebinds rows 3 and 7, and calling it again
        // with 7 does nothing. The old row is skipped when the stored position is negative.
        if (selectedPosition == pos) return;
        int oldPos = selectedPosition;
        selectedPosition = pos;
        if (oldPos >= 0) {
            notifyItemChanged(oldPos);
        }
        notifyItemChanged(pos);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets its own view type, but onCreateViewHolder inflates the same layout for
        // both types, so the only effect is that RecyclerView pools the first holder separately.
        return position == 0 ? 0 : 1;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public View backgroundView;
        public View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.view_color);
            backgroundView = itemView.findViewById(R.id.view_background);
        }
    }
}
