/*
 * Lists the three fixed progress preset styles as cover images and marks one of them as selected.
 * setSelectedStyle stores the style, rebinds the previously selected row, then finds the style's
 * row and rebinds it. On each rebind, convert sets the item view's selected state by comparing the
 * row's position with selectedIndex.
 */
package app.progress;

import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldaza.R;
import com.cydalin.mid.base.ProgressPresetStyle;

import kotlin.jvm.internal.Intrinsics;

import com.chad.library.adapter.base.BaseQuickAdapter;

import kotlin.collections.CollectionsKt;

public final class PresetStyleAdapter extends BaseQuickAdapter<ProgressPresetStyle, BaseViewHolder> {
    /**
     * Starts at 0, which matches the initial PresetStyle1, the first entry in the list.
     */
    public int selectedIndex;
    public ProgressPresetStyle selectedStyle;

    public PresetStyleAdapter() {
        super(R.layout.item_progress_style, CollectionsKt.mutableListOf(ProgressPresetStyle.PresetStyle1, ProgressPresetStyle.PresetStyle2, ProgressPresetStyle.PresetStyle3));
        this.selectedStyle = ProgressPresetStyle.PresetStyle1;
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    public void convert(BaseViewHolder holder, ProgressPresetStyle item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        ((ImageView) holder.getView(R.id.iv_style)).setImageResource(item.getCoverImageDrawableRes());
        holder.itemView.setSelected(holder.getAdapterPosition() == this.selectedIndex);
    }

    public final ProgressPresetStyle getSelectedStyle() {
        return this.selectedStyle;
    }

    public final void setSelectedStyle(ProgressPresetStyle value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.selectedStyle = value;
        notifyItemChanged(this.selectedIndex);
        int itemCount = getItemCount();
        if (itemCount <= 0) {
            return;
        }
        // Linear search by identity. Example: selecting PresetStyle3 while index 0 is selected
        // rebinds row 0 and then row 2 after the match. A style that is not in the list leaves
        // selectedIndex unchanged, even though selectedStyle was already updated.
        int index = 0;
        while (true) {
            int next = index + 1;
            if (getItem(index) == value) {
                this.selectedIndex = index;
                notifyItemChanged(index);
                return;
            } else if (next >= itemCount) {
                return;
            } else {
                index = next;
            }
        }
    }
}
