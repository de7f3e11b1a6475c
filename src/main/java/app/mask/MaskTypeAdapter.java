/*
 * Adapter for a fixed row of eight mask choices, each bound by position to an icon and a name from
 * ClipMaskHelper. selectedIndex marks the highlighted row. A tap calls the listener with the
 * position and then moves the highlight through updateSelection, which rebinds only the old and
 * new rows. A listener must be set before any tap, because a missing one throws.
 */
package app.mask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import kotlin.jvm.internal.Intrinsics;

/**
 * RecyclerView adapter showing available mask types.
 */
public final class MaskTypeAdapter extends RecyclerView.Adapter<MaskTypeAdapter.MaskViewHolder> {
    /**
     * Null until setListener is called, and a tap before that throws in onItemClick.
     */
    public MaskSelectListener listener;
    /**
     * Assigned only by the one-argument constructor and used to inflate rows.
     */
    public Context context;
    /**
     * Starts at 0, so the first row is highlighted until a selection is made.
     */
    public int selectedIndex;

    /**
     * Secondary constructor carrying the current context.
     */
    public MaskTypeAdapter(Context context) {
        this();
        this.context = context;
    }

    public MaskTypeAdapter() {
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 8, so ClipMaskHelper lookups only ever receive positions 0 through
        // 7.
        return 8;
    }

    @SensorsDataInstrumented
    public static final void onItemClick(MaskTypeAdapter this$0, int position, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        MaskSelectListener maskSelectListener =  this$0.listener;
        if (maskSelectListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
            maskSelectListener = null;
        }
        // The listener runs before the highlight moves, so it sees the old selectedIndex still in
        // place.
        maskSelectListener.onSelected(position);
        this$0.updateSelection(position);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onBindViewHolder(MaskViewHolder holder, @SuppressLint({"RecyclerView"}) int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        AppCompatImageView icon = holder.getIcon();
        if (icon != null) {
            icon.setImageResource(ClipMaskHelper.INSTANCE.getMaskIconRes(position));
        }
        TextView label = holder.getLabel();
        if (label != null) {
            label.setText(ClipMaskHelper.getMaskName(position));
        }
        // Marquee scrolling in a TextView runs only while the view is selected. Marking itemView
        // selected also passes the selected state down to its children, including the label.
        if (selectedIndex == position) {
            ImageView icon2 = holder.getIcon();
            if (icon2 != null) {
                icon2.setSelected(true);
            }
            TextView label2 = holder.getLabel();
            if (label2 != null) {
                label2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
            TextView label3 = holder.getLabel();
            if (label3 != null) {
                label3.setMarqueeRepeatLimit(Integer.MAX_VALUE);
            }
            holder.itemView.setSelected(true);
        } else {
            ImageView icon3 = holder.getIcon();
            if (icon3 != null) {
                icon3.setSelected(false);
            }
            TextView label4 = holder.getLabel();
            if (label4 != null) {
                // Rows that are not selected fall back to end ellipsis, which stops the marquee
                // when a row loses the highlight.
                label4.setEllipsize(TextUtils.TruncateAt.END);
            }
            holder.itemView.setSelected(false);
        }
        // The click listener is rebound on every bind, using the position captured at that bind.
        holder.itemView.setOnClickListener((v) -> onItemClick(MaskTypeAdapter.this, position, v));
    }

    @Override
    public MaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(context).inflate(R.layout.common_bottom_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(context)\n          …ttom_item, parent, false)");
        return new MaskViewHolder(inflate);
    }

    /**
     * Example: with selectedIndex 2, a tap on 5 rebinds rows 2 and 5. Tapping the current row
     * notifies the same row twice.
     */
    public final void updateSelection(int position) {
        int previous = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(previous);
        notifyItemChanged(selectedIndex);
    }

    public final void setListener(MaskSelectListener l) {
        Intrinsics.checkNotNullParameter(l, "l");
        listener = l;
    }

    /**
     * Caches the icon and label found by id. Either can be null when the layout lacks that id,
     * which is why binding checks each one.
     */
    public static final class MaskViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView icon;
        public TextView label;

        public MaskViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            icon = (AppCompatImageView) itemView.findViewById(R.id.iv_icon);
            label = (TextView) itemView.findViewById(R.id.tv_text);
        }

        public final AppCompatImageView getIcon() {
            return icon;
        }

        public final TextView getLabel() {
            return label;
        }
    }

    public interface MaskSelectListener {
        void onSelected(int maskIndex);
    }
}
