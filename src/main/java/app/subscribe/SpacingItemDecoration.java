/*
 * Adds gaps between list items: in a vertical list, a 7 dp gap above every item except the first;
 * in a horizontal list, a fixed left gap before every item.
 */
package app.subscribe;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.DeviceInfo;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int topSpacing;
    public final int orientation;

    /**
     * This value is in raw pixels with no density scaling, unlike topSpacing, which is converted
     * from dp.
     */
    public final int leftSpacing = 30;

    public SpacingItemDecoration(Context context, int orientation) {
        this.topSpacing = DeviceInfo.dpToPx(7);
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull  RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Position 0 is skipped so that a vertical list starts flush with its top edge.
        if (orientation == RecyclerView.VERTICAL && parent.getChildAdapterPosition(view) != 0) {
            outRect.top = this.topSpacing;
        }


        if (orientation == RecyclerView.HORIZONTAL ) {
            outRect.left = leftSpacing;
        }

    }


}
