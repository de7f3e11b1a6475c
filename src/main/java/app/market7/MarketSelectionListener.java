/*
 * Callbacks that MarketManager sends after saving one selected item or after loading all saved
 * items of a type.
 */
package app.market7;

import java.util.ArrayList;
import market.MarketSelectionInfo;

public interface MarketSelectionListener {
    /**
     * 保存一次选中项目的DB操作结果
     */
    void onItemSelected(int type, MarketSelectionInfo item);

    /**
     * 读取某类型所有选中项目的数据库操作结果
     */
    void onItemsLoaded(int type, ArrayList<MarketSelectionInfo> list);
}
