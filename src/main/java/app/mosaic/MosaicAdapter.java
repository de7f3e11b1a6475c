/*
 * Shows a fixed row of seven mosaic styles as icons and tracks which one is chosen. Each data item
 * is an int mosaic value taken from the value table, and the selection is stored as one of those
 * values, not as a list position. setSelectedPosition compares every item's value against the old
 * and new selection, refreshes only the rows that match, and scrolls to the new one. bindItemView
 * picks each icon by adapter position from mosaicIcons, highlights the selected row, and sets up a
 * badge view.
 */
package app.mosaic;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldaza.R;
import java.util.Arrays;

import app.filter.CornerRadiusTransformation;

import app.user.ResourceStateManager2;

import app.profeature.RemoteFlags;

import util.ScreenUtils;

import app.checks.ParamChecks;

import app.adapter.BaseItemAdapter;

import kotlin.collections.CollectionsKt;

import glide.GlideHelper;

public final class MosaicAdapter extends BaseItemAdapter {

    /**
     * Holds the selected mosaic value, not a row index, and is compared with item values. It
     * starts at -1, and clearSelection sets it back to -1.
     */
    public int selectedMosaic;

    /**
     * Read by adapter position in bindItemView, so the order of its seven entries must follow the
     * seven values passed to super in the constructor.
     */
    public final Integer[] mosaicIcons;

    public MosaicAdapter() {
        super(R.layout.item_mosaic, Arrays.asList(new Integer[]{
                MosaicEffects.MosaicValues.MosaicValueTable.INSTANCE.getMosaicDefault(),
                MosaicEffects.MosaicValues.MosaicValueTable.INSTANCE.getMosaicStyleB(),
                MosaicEffects.MosaicValues.MosaicValueTable.INSTANCE.getMosaicStyleA(),
                MosaicEffects.MosaicValues.MosaicValueTable.INSTANCE.getMosaicStyleC(),
                MosaicEffects.MosaicValues.MosaicValueTable.INSTANCE.getMosaicStyleD(),
                MosaicEffects.MosaicValues.MosaicValueTable.INSTANCE.getMosaicStyleE(),
                MosaicEffects.MosaicValues.MosaicValueTable.INSTANCE.getMosaicStyleF()}));
        this.selectedMosaic = -1;
        this.mosaicIcons = new Integer[]{R.mipmap.mosaic_0, R.mipmap.mosaic_2, R.mipmap.mosaic_1,
                R.mipmap.mosaic_3, R.mipmap.mosaic_4, R.mipmap.mosaic_5, R.mipmap.mosaic_6};

    }

    /**
     * The argument is a mosaic value. For example, moving from the value in row 1 to the value in
     * row 4 refreshes rows 1 and 4 and scrolls to row 4. Passing the current value does nothing. A
     * value not found in the list refreshes only the old row and does not scroll.
     */
    public final void setSelectedPosition(int mosaic) {
        int oldSelectedMosaic = this.selectedMosaic;
        if (oldSelectedMosaic != mosaic) {
            this.selectedMosaic = mosaic;
            Iterable data = this.getData();
            int index = 0;

            for (Object item : data) {
                // guards against index overflow while iterating with an index
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                // Rows holding the old value lose their highlight and rows holding the new value
                // gain it. No other rows are rebound.
                int it = ((Number) item).intValue();
                if (it == this.selectedMosaic || it == oldSelectedMosaic) {
                    this.notifyItemChanged(index);
                }

                if (it == this.selectedMosaic) {
                    this.getRecyclerView().scrollToPosition(index);
                }
                index++;
            }

        }
    }

    public final void clearSelection() {
        this.setSelectedPosition(-1);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object o) {
        int value = ((Number) o).intValue();
        bindItemView(baseViewHolder, value);
    }

    public void bindItemView(BaseViewHolder holder, int item) {
        ParamChecks.checkParameter(holder, "holder");
        ImageView image = holder.getView(R.id.ivMosaic);
        // The icon comes from the holder's position, not from the item value. It is center-cropped
        // first and then given 3dp rounded corners.
        GlideHelper.withContext(this.getContext()).load(this.mosaicIcons[holder.getAdapterPosition()]).transform(
                new CenterCrop(), new CornerRadiusTransformation(ScreenUtils.dp2px(this.getContext(), 3))
        ).into(image);

        // The selected row gets the outline background. Every other row has its background
        // cleared, so a recycled row does not keep an old highlight.
        if (item == this.selectedMosaic) {
            holder.itemView.setBackgroundResource(R.drawable.shape_bg_mosaic_out_rect);
        } else {
            holder.itemView.setBackground(null);
        }

        final ImageView iv = holder.getView(R.id.ivPro);
        // Non-VIP users get the try icon when the remote mosaic flag is on. In every other case,
        // the state manager draws its own badge into the same view at 20dp.
        if (!ResourceStateManager2.getInstance().isVip() && RemoteFlags.isMosaicProEnabled()) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ic_try);
        } else {
            iv.setVisibility(View.VISIBLE);
            ResourceStateManager2.getInstance().applySingleBadge(iv, false, false, ScreenUtils.dp2px(getContext(), 20));
        }
    }
}
