/*
 * Loads tab categories for one resource type and hands them to the attached view. loadData picks
 * the route: type 1001 goes through launchTemplates, whose callback carries materials and calls
 * showCategoriesWithMaterials; any other type goes through launchCategories, answered in
 * onCategories with showCategories. Replies arriving when no view is attached are dropped.
 */
package market.sticker;

import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

import market.MarketCategoryJob.MarketCategoryCallback;
import market.MarketJobs;
import market.MarketListJob.MarketListCallback;
import market.MarketListJob.NoOpMarketListCallback;

public class StickerTabPresenterImpl extends StickerTabPresenter implements MarketCategoryCallback {

    public final int resourceType;
    public final MarketJobs dataLoader;
    public NoOpMarketListCallback listener;

    public StickerTabPresenterImpl(int resourceType) {
        this.resourceType = resourceType;
        dataLoader = new MarketJobs();
    }

    @Override
    public void onCategories(boolean success, ArrayList<MarkCloudCategoryListBean> categories) {
        final StickerTabView view = getView();
        if (view == null) {
            return;
        }
        view.showCategories(true, categories);
    }

    @Override
    public void loadData(){
        if(resourceType == 1001){
            dataLoader.launchTemplates(createCallback(), 1001);
        } else {
            dataLoader.launchCategories(this, resourceType);
        }
    }

    /**
     * Built once and reused on later loads. Empty categories or null materials are reported as
     * failure with null lists.
     */
    public final MarketListCallback createCallback() {
        if (listener != null) {
            return listener;
        }
        listener = new NoOpMarketListCallback() {
            @Override
            public void onTemplateCategories(final boolean success, final ArrayList<MarkCloudCategoryListBean> categories,
                                             final HashMap<String, ArrayList<MarketCommonBean>> materials) {
                final StickerTabView view = getView();
                if (view == null) {
                    return;
                }
                if (CollectionUtils.isEmpty(categories) || materials == null) {
                    view.showCategoriesWithMaterials(false, null, null);
                    return;
                }
                view.showCategoriesWithMaterials(true, categories, materials);
            }
        };
        return listener;
    }
}
