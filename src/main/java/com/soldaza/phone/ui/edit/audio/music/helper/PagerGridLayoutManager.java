package com.soldaza.phone.ui.edit.audio.music.helper;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid shown page by page: each page holds rows x columns items, and pages follow one another
 * in the scroll direction (one page is one width, or one height, of the list).
 */
public class PagerGridLayoutManager extends GridLayoutManager {
    private final int rows;
    private final int columns;
    private int offsetX;
    private int offsetY;

    public PagerGridLayoutManager(Context context, int rows, int columns, int orientation) {
        super(context, orientation == HORIZONTAL ? rows : columns, orientation, false);
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        offsetX += scrolled;
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        offsetY += scrolled;
        return scrolled;
    }

    /** The scroll {dx, dy} from where the list stands to the start of the page holding the position. */
    public int[] getSnapOffset(int position) {
        int page = Math.max(0, position) / (rows * columns);
        if (getOrientation() == HORIZONTAL) {
            return new int[]{page * getWidth() - offsetX, 0};
        }
        return new int[]{0, page * getHeight() - offsetY};
    }
}
