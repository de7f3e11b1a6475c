/*
 * Exposes market items to the adapter as opaque objects. Callers get an item from getItem(pos),
 * then pass it back to the per-item accessors to read its fields.
 */
package app.market6;

import com.soldaza.phone.business.market.bean.MarketCommonBean;

public interface MarketDataProvider {

    int getCount();

    Object getItem(int pos);

    MarketCommonBean getBean(Object item);

    boolean isSelected(Object item);

    int getItemType(Object item);

    int getType(Object item);

    String getName(Object item);

    String getCoverUrl(Object item);

    String getTitle(Object item);

    String getDescription(Object item);

    boolean hasMore();
}
