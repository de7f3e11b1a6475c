/*
 * Contract the presenter uses to deliver loaded tab categories: a plain list, or a list plus
 * materials mapped by category key, each with a success flag.
 */
package market.sticker;

import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.base2.BaseView;

public interface StickerTabView extends BaseView {
    void showCategories(boolean success, ArrayList<MarkCloudCategoryListBean> categories);
    void showCategoriesWithMaterials(boolean success, ArrayList<MarkCloudCategoryListBean> categories, HashMap<String, ArrayList<MarketCommonBean>> materials);
}
