/*
 * Shows six canvas format icons and highlights the selected one. Icons come from CanvasHelper by
 * position. A click reports the index to the listener and then moves the highlight, redrawing both
 * the old and the new item.
 */
package canvas.style;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public final class CanvasFormatAdapter extends RecyclerView.Adapter<CanvasFormatAdapter.FormatViewHolder> {
    public Context context;
    public FormatListener listener;
    /**
     * Starts at 0, so the first format is highlighted until another index is set.
     */
    public int selectedIndex;

    public CanvasFormatAdapter() {
    }

    public CanvasFormatAdapter(Context context) {
        this();
        this.context = context;
    }

    @NonNull
    @Override
    public FormatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor, not the parent's context.
        return new FormatViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_bottom_canvas_format, parent, false));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull FormatViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        AppCompatImageView imageView = holder.getImageView();
        if (imageView != null){
            // The icon is chosen only by position, so item 0 always shows the format icon for
            // index 0.
            imageView.setImageResource(CanvasHelper.INSTANCE.getFormatIconRes(position));
        }
        if (selectedIndex == position) {
            if (imageView != null) {
                imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_bottom_dialog_item_bg));
            }
        } else if (imageView != null) {
            imageView.setBackground(null);
        }
        // The listener is called with the position captured at bind time, and the highlight moves
        // afterwards.
        holder.itemView.setOnClickListener(v -> {
            listener.onFormatSelected(position);
            setSelectedIndex(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void setSelectedIndex(int position) {
        int oldSelected = selectedIndex;
        selectedIndex = position;
        // The old index is redrawn without a range check; because the default is 0, it starts at a
        // valid row.
        notifyItemChanged(oldSelected);
        notifyItemChanged(selectedIndex);
    }

    public void setListener(FormatListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at six and does not depend on any data list.
        return 6;
    }

    public static final class FormatViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView imageView;

        public FormatViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_icon);
        }

        public AppCompatImageView getImageView() {
            return imageView;
        }
    }

    public interface FormatListener {
        void onFormatSelected(int index);
    }
}
