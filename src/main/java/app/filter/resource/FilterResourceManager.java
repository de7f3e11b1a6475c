/*
 * Manages filter resources. It builds a LocalDataResource per config item and attaches a purchase
 * id to each resource context. The id comes from the context's market JSON, or from a fixed table
 * when the JSON gives none. It is stored in the purchase database before being set on the context.
 */
package app.filter.resource;

import android.text.TextUtils;

import app.resource.model.ResourceList;

import app.marker.ResourceContext;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.impl.common.BaseResourceManager;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;
import com.cydalin.common.gson.GsonHelper;

import app.ui.base2.AppContext;

public final class FilterResourceManager extends BaseResourceManager<LocalDataResource> implements ResourceList {

    public FilterResourceManager(ResourceContext context) throws Exception {
        super(context);
    }

    @Override
    public void attachPurchaseId(ResourceContext context) {
        // Runs only when the context has no purchase id yet. A context that already has one is
        // left untouched.
        if (TextUtils.isEmpty(context.getPurchaseId())) {
            MarketCommonBean marketCommonBean = GsonHelper.fromJson(context.getMarketJson(), MarketCommonBean.class);
            // If the market JSON does not parse to a bean, nothing is stored and the context keeps
            // its empty id.
            if (marketCommonBean != null) {
                String id = marketCommonBean.getAndroid_purchase_id();
                if (TextUtils.isEmpty(id)) {
                    id = this.purchaseIdFor(context.getId());
                }
                // The id is written to the database before it is set on the context.
                AppDatabase.getInstance(AppContext.getInstance().getContext())
                        .getPurchaseDao()
                        .insertPurchase(id, context.getId(), context.getType());
                context.setPurchaseId(id);
            }
        }
    }

    @Override
    public LocalDataResource createResource(String id, ResourceConfig.Item config, ResourceLanguageDelegate languageDelegate) throws Exception {
        // Exceptions from LocalDataResource, such as a missing or empty Data folder, propagate to
        // the caller.
        return new LocalDataResource(id, this.getLevel(), this.getPath(), config, languageDelegate);
    }

    public String purchaseIdFor(String id) {
        // A switch on a null String throws NullPointerException. Ids not listed here return null.
        switch (id) {
            case "internal_filter_preset": return "internal_filter_preset";
            case "61": return "filters_cyberpunk_a";
            case "62": return "Filter_Landscape";
            case "63": return "filters_bw_a";
        }
        return null;
    }
}
