/*
 * Callback for category rows that reports either a tapped item with its category id and item list,
 * or a changed position.
 */
package app.market2;

import com.soldaza.phone.ui.market.featured.MarketFeaturedDataItem;

import java.util.List;

public interface CategoryListener {
    void onItemClick(int categoryId, int index, List<MarketFeaturedDataItem> appDataList);
    void onPositionChanged(int index);
}
