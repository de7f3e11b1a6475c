/*
 * Adapter for a fixed list of ten position items, where each list index is also the position type
 * that PositionHelper maps to an icon, a label and a center. It holds one selected index. The
 * selected row gets a selected icon and a scrolling marquee label, and all other rows get
 * end-ellipsized text. A click rebinds the old and new rows, reports the index to the listener,
 * then stores it as the new selection.
 */
package app.position;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class PositionAdapter extends RecyclerView.Adapter<PositionAdapter.PositionViewHolder> {

    /**
     * Starts at 0, so item 0 (free) is highlighted until setSelectedPosition is called.
     */
    public int selectedPosition;
    public OnPositionSelectedListener listener;
    /**
     * onCreateViewHolder inflates with this context, so the adapter is meant to be built through
     * the Context constructor.
     */
    public Context context;

    public PositionAdapter() {
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public void onBindViewHolder(PositionViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The view holder fields can be null if the item layout lacks the ids, which is why every
        // use below is null-checked.
        AppCompatImageView icon = holder.getIcon();
        if (icon != null) {
            icon.setBackgroundResource(PositionHelper.instance.getPositionIconRes(position));
        }

        TextView text = holder.getText();
        if (text != null) {
            text.setText(PositionHelper.getPositionLabelRes(position));
        }
        // A TextView marquee only scrolls while the view is selected, so the selected row sets
        // both the ellipsize mode and setSelected(true). A repeat limit of Integer.MAX_VALUE makes
        // the scrolling effectively endless.
        if (this.selectedPosition == position) {
            icon = holder.getIcon();
            if (icon != null) {
                icon.setSelected(true);
            }
            text = holder.getText();
            if (text != null) {
                text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
            text = holder.getText();
            if (text != null) {
                text.setMarqueeRepeatLimit(Integer.MAX_VALUE);
            }
            text = holder.getText();
            if (text != null) {
                text.setSelected(true);
            }
        } else {
            icon = holder.getIcon();
            if (icon != null) {
                icon.setSelected(false);
            }
            text = holder.getText();
            if (text != null) {
                text.setEllipsize(TextUtils.TruncateAt.END);
            }
            text = holder.getText();
            if (text != null) {
                text.setSelected(false);
            }
        }
        // The click handler keeps the position captured at this binding.
        holder.itemView.setOnClickListener(view -> onItemClick(this, position, view));
    }

    @Override
    public PositionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context)
                .inflate(R.layout.item_bottom_position, parent,
                        false);
        return new PositionAdapter.PositionViewHolder(itemView);
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public final void setListener(OnPositionSelectedListener l) {
        this.listener = l;
    }

    public PositionAdapter(Context context) {
        this();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Fixed at ten, matching the types 0–9 handled by PositionHelper's switch statements.
        return 10;
    }

    @SensorsDataInstrumented
    public static final void onItemClick(PositionAdapter adapter, int position, View view) {
        // Both rows are only marked changed here; RecyclerView rebinds them on its next layout
        // pass. By then the selectedPosition written below is already in place, so the new row
        // draws selected and the old one does not. The listener sees the new index before
        // getSelectedPosition() returns it.
        adapter.notifyItemChanged(position);
        adapter.notifyItemChanged(adapter.getSelectedPosition());
        adapter.listener.onItemSelected(position);
        adapter.setSelectedPosition(position);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public interface OnPositionSelectedListener {
        void onItemSelected(int position);
    }

    public static final class PositionViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView icon;
        public TextView text;

        public final AppCompatImageView getIcon() {
            return this.icon;
        }

        public final TextView getText() {
            return this.text;
        }

        /**
         * Views are looked up once per holder and reused across bindings.
         */
        public PositionViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.iv_icon);
            this.text = itemView.findViewById(R.id.tv_text);
        }
    }
}
