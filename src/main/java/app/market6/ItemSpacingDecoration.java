/*
 * Reserves gaps between grid cells and paints them in one solid colour. getItemOffsets sets each
 * cell's insets from its adapter position, span count and pixel spacing, while onDraw, which runs
 * before the items are drawn, fills the gaps with the shared ColorDrawable. The span count,
 * spacing, orientation flag and drawable are set together by configure. includeEdge, which is
 * false unless setIncludeEdge is called, decides whether the outer edges of the first and last
 * rows also get spacing.
 */
package app.market6;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.sticker3.ResourceUtils;
import app.util2.LocaleUtils;

/**
 * RecyclerView ItemDecoration that adds and draws spacing between grid items.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Number of cells across one row. getItemOffsets divides by this, so it must not be zero.
     */
    public int spanCount;
    public int spacing;
    /**
     * When true, the column share of the spacing goes to top and bottom and the row share goes to
     * left and right. When false, the roles are swapped.
     */
    public boolean vertical;
    public boolean includeEdge;
    /**
     * A single drawable that is reused for every band: its bounds are reset before each draw.
     */
    public ColorDrawable divider;

    public ItemSpacingDecoration(int spanCount, int spacing, int spacingClr, boolean vertical) {
        configure(spanCount, spacing, spacingClr, vertical);
    }

    /**
     * Paints a band of spacing height below each attached child, widened by spacing on the right
     * so it also covers the corner where bands cross. Index i counts attached children, not
     * adapter positions.
     */
    public final void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Exclude bottom
            if (vertical || (i + spanCount < childCount)) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() - params.leftMargin;
                final int right = child.getRight() + params.rightMargin + spacing;
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + spacing;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);

                // Edge top
                if (includeEdge && i < spanCount) {
                    int edgeTop = child.getTop() - params.topMargin;
                    // edgeBottom is the smaller y value, so the band spans the spacing directly
                    // above the child.
                    int edgeBottom = edgeTop - spacing;
                    divider.setBounds(left, edgeBottom, right, edgeTop);
                    divider.draw(c);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Paints a band of spacing width, as tall as the child plus its margins, to the right of every
     * attached child. No child is skipped.
     */
    public final void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + spacing;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    /**
     * Can be called again to reconfigure. It replaces the drawable with a new one in the new
     * colour.
     */
    public void configure(int spanCount, int spacing, int spacingClr, boolean vertical) {
        this.spanCount = spanCount;
        // The spacing argument is a dimension resource (every caller passes one) and is stored in
        // pixels. All offset and bounds arithmetic uses pixels.
        this.spacing = ResourceUtils.getDimensionPixelSize(spacing);
        this.vertical = vertical;
        this.divider = new ColorDrawable(ResourceUtils.getColor(spacingClr));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // With no adapter, the insets stay at the zeros set by super.
        if (parent.getAdapter() == null) return;

        int pos = parent.getChildAdapterPosition(view);
        // Column shares split the spacing so that neighbouring cells always add up to one full
        // gap. With spanCount 3 and spacing 30, columns 0, 1 and 2 get 0/20, 10/10 and 20/0 as
        // start/end, so the gaps are 20+10 and 10+20.
        int column = pos % spanCount;
        int row = pos / spanCount;
        if (vertical) {
            outRect.top = column * spacing / spanCount;
            outRect.bottom = spacing - (column + 1) * spacing / spanCount;
            // Interior rows take spacing/2 on each side. The first and last row take a full
            // spacing on their outer side when includeEdge is set, and 0 when it is not. With a
            // single row, row 0 is both first and last.
            outRect.left = (row == 0 ? (includeEdge ? 2 : 0) : 1) * spacing / 2;
            // The last row index comes from the item count: 7 items with 3 spans give (7-1)/3 = 2.
            outRect.right = (row == (parent.getAdapter().getItemCount() - 1) / spanCount ? (includeEdge ? 2 : 0) : 1) * spacing / 2;
        } else {
            outRect.top = (row == 0 ? (includeEdge ? 2 : 0) : 1) * spacing / 2;
            outRect.bottom = (row == (parent.getAdapter().getItemCount() - 1) / spanCount ? (includeEdge ? 2 : 0) : 1) * spacing / 2;

            // Mirrors the column insets so that column 0 begins at the right edge.
            if (LocaleUtils.isArabic()) {
                outRect.right = column * spacing / spanCount;
                outRect.left = spacing - (column + 1) * spacing / spanCount;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

}
