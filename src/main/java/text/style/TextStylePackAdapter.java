package text.style;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldaza.R;
import com.soldaza.phone.ui.view.TextStylePackView;

import util.ScreenUtils;

import kotlin.jvm.internal.Intrinsics;

import ui.DensityUtils;

import app.textcolor.ColorPalette;

import java.util.List;

import arrays.CollectionUtils2;

/**
 * Preset text styles in a fixed order. The arguments follow the getters read in J and
 * onTextStyleClicked. The first fifteen presets use a background colour and shadow size 7, the
 * next five use a second colour, and the last five add a border of width 2.
 */
public final class TextStylePackAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<TextStylePack, BaseViewHolder> {

    /**
     * A value of -1 means no preset is selected. Any other value is an adapter position.
     */
    public int selectedPosition = -1;

    public TextStylePackAdapter() {
        super(R.layout.item_text_style_pack, CollectionUtils2.toList(new TextStylePack[]{
                new TextStylePack(ColorPalette.getColors()[0], 0, ColorPalette.getColors()[4], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[4], 0, ColorPalette.getColors()[0], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[34], 0, ColorPalette.getColors()[0], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[66], 0, ColorPalette.getColors()[0], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[20], 0, ColorPalette.getColors()[4], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[0], 0, ColorPalette.getColors()[6], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[38], 0, ColorPalette.getColors()[4], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[5], 0, ColorPalette.getColors()[26], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[47], 0, ColorPalette.getColors()[42], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[61], 0, ColorPalette.getColors()[64], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[69], 0, ColorPalette.getColors()[71], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[0], 0, ColorPalette.getColors()[8], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[77], 0, ColorPalette.getColors()[0], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[0], 0, ColorPalette.getColors()[59], 0, 7, 0),
                new TextStylePack(ColorPalette.getColors()[53], 0, ColorPalette.getColors()[60], 0, 7, 0),

                new TextStylePack(ColorPalette.getColors()[0], ColorPalette.getColors()[4], 0, 0, 0, 0),
                new TextStylePack(ColorPalette.getColors()[4], ColorPalette.getColors()[0], 0, 0, 0, 0),
                new TextStylePack(ColorPalette.getColors()[4], ColorPalette.getColors()[20], 0, 0, 0, 0),
                new TextStylePack(ColorPalette.getColors()[0], ColorPalette.getColors()[9], 0, 0, 0, 0),
                new TextStylePack(ColorPalette.getColors()[0], ColorPalette.getColors()[59], 0, 0, 0, 0),

                new TextStylePack(ColorPalette.getColors()[0], 0, 0, ColorPalette.getColors()[42], 0, 2),
                new TextStylePack(ColorPalette.getColors()[0], 0, 0, ColorPalette.getColors()[26], 0, 2),
                new TextStylePack(ColorPalette.getColors()[13], 0, 0, ColorPalette.getColors()[9], 0, 2),
                new TextStylePack(ColorPalette.getColors()[17], 0, ColorPalette.getColors()[72], ColorPalette.getColors()[6], 7, 2),
                new TextStylePack(ColorPalette.getColors()[7], 0, ColorPalette.getColors()[0], ColorPalette.getColors()[40], 7, 2)
        }));
    }

    /**
     * This clears the selection only when it points inside the list, so an out-of-range index is
     * left as it is.
     */
    public void clearSelection() {
        int index = selectedPosition;
        if (index >= 0 && index < getItemCount()) {
            updateSelection(-1);
        }
    }

    /**
     * Both the old and the new rows get the "update" payload, so K only redraws the selection
     * foreground instead of rebinding the whole row.
     */
    public final void updateSelection(int index) {
        int lastPosition = selectedPosition;
        selectedPosition = index;
        if (lastPosition >= 0) {
            notifyItemChanged(lastPosition, "update");
        }
        if (index >= 0) {
            notifyItemChanged(index, "update");
        }
    }

    @Override
    public void setOnItemClick(@NonNull View v, int position) {
        Intrinsics.checkNotNullParameter(v, "v");
        // Clicking the selected preset again is ignored, so the click listener is not called a
        // second time.
        if (selectedPosition != position) {
            super.setOnItemClick(v, position);
            updateSelection(position);
        }
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, @NonNull TextStylePack item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        // The shadow size is stored in dp. The blur is 1.5 times the pixel offset, so 7 dp at
        // density 2 gives an offset of 14 px and a blur of 21.
        int shadowSize = ScreenUtils.dpToPx(getContext(), item.getShadowSize());
        TextStylePackView stylePackView = (TextStylePackView) holder.getView(R.id.text_style_pack_view);
        if (stylePackView != null) {
            stylePackView
                    .setIndex(holder.getAbsoluteAdapterPosition())
                    .setFillColor(item.getFillColor())
                    .setLabelColor(item.getBackgroundColor())
                    .setBorder(item.getBorderColor(), item.getBorderWidth())
                    .setShadow(item.getShadowColor(), DensityUtils.round(shadowSize * 1.5F), shadowSize)
                    .invalidate();
        }
        holder.itemView.setForeground(holder.getAdapterPosition() == selectedPosition ? ContextCompat.getDrawable(getContext(), R.drawable.bg_stroke_ff6654_coner_4) : null);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, @NonNull TextStylePack item, @NonNull List<? extends Object> payloads) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        // An empty payload means a full bind. A non-empty payload comes from updateSelection and
        // touches only the highlight.
        if (payloads.isEmpty()) {
            super.convert(holder, item, payloads);
        } else {
            holder.itemView.setForeground(holder.getAdapterPosition() == selectedPosition ? ContextCompat.getDrawable(getContext(), R.drawable.bg_stroke_ff6654_coner_4) : null);
        }
    }
}
