/*
 * Shows a fixed strip of twelve blend-mode choices in a RecyclerView and reports taps to a
 * listener. Each position is also the blend mode index: the two switch methods turn it into an
 * icon and a name resource, and BlendUtils.needsProUnlock decides the badge. The adapter keeps one
 * selectedPosition that both a tap and updateSelection move, rebinding the old and new rows so the
 * highlight and scrolling text follow the selection. Context must be set through the one-argument
 * constructor before any view is created or bound, since inflation and Glide both use it.
 */
package app.blend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.user.ResourceStateManager2;

import util.ScreenUtils;

public final class BlendModeAdapter extends RecyclerView.Adapter<BlendModeAdapter.BlendViewHolder> {

    /**
     * Receives the adapter position of a tapped row, which equals the mode index that
     * getBlendIconRes and getBlendNameRes map.
     */
    public interface OnBlendSelectListener {
        void onPositionSelected(int position);
    }

    public Context context;
    /**
     * Index of the highlighted row; it starts at 0, the normal mode, and each bind compares it
     * with the bound position.
     */
    public int selectedPosition = 0;
    /**
     * Must be set through setListener before any row is tapped, because the click handler calls it
     * directly.
     */
    public OnBlendSelectListener listener;

    public BlendModeAdapter(Context context) {
        this();
        this.context = context;
    }

    public BlendModeAdapter() {
    }

    @Override
    public int getItemCount() {
        // Fixed count matching positions 0 to 11 in both switch methods; adding a mode means
        // extending both switches and this number.
        return 12;
    }

    @Override
    public void onBindViewHolder(BlendViewHolder holder, @SuppressLint("RecyclerView") int position) {
        AppCompatImageView iconView = holder.getIconView();
        if (iconView != null) {
            // Glide loads the mipmap resource id into the icon; a null icon view, possible when
            // the layout has no iv_icon, is skipped.
            Glide.with(context).load(getBlendIconRes(position)).into(iconView);
        }

        TextView nameView = holder.getTextView();
        if (nameView != null) {
            nameView.setText(getBlendNameRes(position));
        }

        // Position 0 is never gated, and any other position is gated only while the remote pro
        // flag is on; the result and an 18dp size go to the badge helper for the pro view.
        boolean isFreeItem = !BlendUtils.needsProUnlock(position);
        ResourceStateManager2.getInstance().applySingleBadge(holder.getProView(),
                isFreeItem, false, ScreenUtils.dp2px(context, 18));

        // Both branches set every styled property because holders are recycled; without the else
        // branch a row reused from the selected slot would keep its background and marquee.
        if (selectedPosition == position) {
            ImageView selectedIcon = holder.getIconView();
            if (selectedIcon != null) {
                selectedIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_transtion_anim_item_bg));
            }

            TextView selectedText = holder.getTextView();
            if (selectedText != null) {
                // TextView runs a marquee only while it is selected, which setSelected(true) below
                // provides; a repeat limit of Integer.MAX_VALUE keeps it looping.
                selectedText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }

            TextView selectedText2 = holder.getTextView();
            if (selectedText2 != null) {
                selectedText2.setMarqueeRepeatLimit(Integer.MAX_VALUE);
            }
            holder.itemView.setSelected(true);
        } else {
            ImageView plainIcon = holder.getIconView();
            if (plainIcon != null) {
                plainIcon.setBackground(null);
            }

            TextView plainText = holder.getTextView();
            if (plainText != null) {
                plainText.setEllipsize(TextUtils.TruncateAt.END);
            }
            holder.itemView.setSelected(false);
        }

        // The old and new rows are notified before selectedPosition changes, but RecyclerView
        // rebinds them on a later layout pass, so both read the new value: tapping row 5 while 2
        // is selected redraws 2 plain and 5 highlighted.
        holder.itemView.setOnClickListener(v -> {
            notifyItemChanged(position);
            notifyItemChanged(selectedPosition);
            listener.onPositionSelected(position);
            selectedPosition = position;
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public BlendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.common_bottom_item, parent, false);
        return new BlendViewHolder(view);
    }

    public final void setListener(OnBlendSelectListener l) {
        this.listener = l;
    }

    /**
     * Moves the highlight without calling the listener; notifying the old row, then the new one,
     * redraws both.
     */
    public final void updateSelection(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(position);
    }

    /**
     * Looks up the three child views once per inflated item; any of them may be null if the layout
     * lacks its id, which is why binding checks each.
     */
    public static final class BlendViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView iconView;
        public AppCompatImageView proView;
        public TextView textView;

        public BlendViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            proView = itemView.findViewById(R.id.iv_pro);
            textView = itemView.findViewById(R.id.tv_text);
        }

        public final AppCompatImageView getIconView() {
            return iconView;
        }

        public final AppCompatImageView getProView() {
            return proView;
        }

        public final TextView getTextView() {
            return textView;
        }
    }


    /**
     * Maps a mode index to its icon; 0 and any value outside 1 to 11 fall to the default normal
     * icon, so an out-of-range index shows as normal instead of failing.
     */
    public final int getBlendIconRes(int mode) {
        int icon = R.mipmap.blending_normal;
        switch (mode) {
            case 1:
                icon = R.mipmap.blending_darken;
                break;
            case 2:
                icon = R.mipmap.blending_multiply;
                break;
            case 3:
                icon = R.mipmap.blending_colorburn;
                break;
            case 4:
                icon = R.mipmap.blending_linearburn;
                break;
            case 5:
                icon = R.mipmap.blending_screen;
                break;
            case 6:
                icon = R.mipmap.blending_colordodge;
                break;
            case 7:
                icon = R.mipmap.blending_lineardodge;
                break;
            case 8:
                icon = R.mipmap.blending_overlay;
                break;
            case 9:
                icon = R.mipmap.blending_softlight;
                break;
            case 10:
                icon = R.mipmap.blending_hardlight;
                break;
            case 11:
                icon = R.mipmap.blending_vividlight;
                break;
            default:
                break;
        }
        return icon;
    }

    /**
     * Uses the same index scheme as getBlendIconRes but returns a string resource id; keep the two
     * switches in step so icon and label agree.
     */
    public final int getBlendNameRes(int mode) {
        int name = R.string.toolbar_blend_normal;
        switch (mode) {
            case 1:
                name = R.string.toolbar_blend_darken;
                break;
            case 2:
                name = R.string.toolbar_blend_multiply;
                break;
            case 3:
                name = R.string.toolbar_blend_color_burn;
                break;
            case 4:
                name = R.string.toolbar_blend_linear_burn;
                break;
            case 5:
                name = R.string.toolbar_blend_screen;
                break;
            case 6:
                name = R.string.toolbar_blend_color_dodge;
                break;
            case 7:
                name = R.string.toolbar_blend_linear_dodge;
                break;
            case 8:
                name = R.string.toolbar_blend_overlay;
                break;
            case 9:
                name = R.string.toolbar_blend_soft_light;
                break;
            case 10:
                name = R.string.toolbar_blend_hard_light;
                break;
            case 11:
                name = R.string.toolbar_blend_vivid_light;
                break;
            default:
                break;
        }
        return name;
    }

}
