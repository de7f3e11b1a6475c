/*
 * Listener for pager scroll state, scroll offsets, the selected position and replaced lists of
 * page items.
 */
package app.pager;

import java.util.List;

import app.model.PageItem;

public interface PagerChangeListener {
    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPagesChanged(List<PageItem> items);
}
