/*
 * Supplies per-item offsets for a RecyclerView. In a plain linear layout, the first item gets
 * startSpacing before it and spacing after it, the last item gets endSpacing after it, and the
 * others get spacing after them, along the scroll axis. Every grid cell gets the same four
 * gridLeft/Top/Right/Bottom values, which start at 0 and can only be set through the public
 * fields. Any other layout manager leaves outRect unchanged.
 */
package app.dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int spacing;
    public int startSpacing;
    public int endSpacing;
    public int gridLeft;
    public int gridTop;
    public int gridRight;
    public int gridBottom;

    public SpacingItemDecoration(int spacing, int startSpacing, int endSpacing) {
        this.spacing = spacing;
        this.startSpacing = startSpacing;
        this.endSpacing = endSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view without an adapter position yields NO_POSITION (-1), which lands in the middle or
        // last branch.
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        // GridLayoutManager extends LinearLayoutManager, so grids are excluded here and handled by
        // the grid branch below.
        if (layoutManager instanceof LinearLayoutManager && !(layoutManager instanceof GridLayoutManager)) {
            if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                // 处理水平方向的间距
                if (position == 0) {
                    // 第一个item左侧需要添加额外间距
                    outRect.left = startSpacing;
                    outRect.right = spacing;
                } else if (position == state.getItemCount() - 1) {
                    // 最后一个item右侧需要添加额外间距
                    outRect.left = 0;
                    outRect.right = endSpacing;
                } else {
                    // 中间item的左右间距为普通间距
                    outRect.left = 0;
                    outRect.right = spacing;
                }
            }else{
                // 处理垂直方向的间距
                if (position == 0) {
                    // 第一个item顶部需要添加额外间距
                    outRect.top = startSpacing;
                    outRect.bottom = spacing;
                } else if (position == state.getItemCount() - 1) {
                    // 最后一个item底部需要添加额外间距
                    outRect.top = 0;
                    outRect.bottom = endSpacing;
                } else {
                    // 中间item的顶部和底部间距为普通间距
                    outRect.top = 0;
                    outRect.bottom = spacing;
                }
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            // The grid offsets do not depend on the span count or on the widths read here.
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            int parentWidth = parent.getWidth(); // 父容器宽度
            int childWidth = view.getWidth(); // 子View宽度

            outRect.left = gridLeft;
            outRect.top = gridTop;
            outRect.right = gridRight;
            outRect.bottom = gridBottom;
        }
    }

}
