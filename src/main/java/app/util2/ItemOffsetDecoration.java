/*
 * Centres the only item of a RecyclerView horizontally by setting its left offset; any other item
 * count leaves the offsets empty.
 */
package app.util2;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        int size = state.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        if (size == 1 && position == 0) {
            // Example: a parent 1080 px wide and an item 400 px wide give left = 540 − 200 = 340.
            outRect.left = (int) (parent.getWidth() * 0.5f - view.getWidth() * 0.5f);
            // An item that has not been measured yet gets an offset of half the parent's width.
            // Posting a data refresh runs layout again, so the offset is recomputed once the real
            // width is known.
            if (view.getWidth() == 0) {//条目尚无宽度时，延后刷新列表
                view.post(() -> ItemOffsetDecoration.refreshAdapter(parent));
            }
        }
    }

    public static void refreshAdapter(RecyclerView recyclerView) {
        // Needs an adapter attached to the list.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
