/*
 * An effect resource group whose getName returns a category id that is loaded on the first call,
 * and whose items are built as EffectResource objects from this group's level and path.
 */
package effect.resource;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.effect.EffectGroup;
import app.marker.ResourceContext;
import app.resource4.ResourceBase;

import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.impl.common.CommonResourceGroup;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;
import com.cydalin.common.gson.GsonHelper;

public final class EffectResourceGroup extends CommonResourceGroup<EffectResource> implements EffectGroup {
    public String categoryId;

    public boolean categoryIdLoaded;

    public EffectResourceGroup(@NonNull ResourceContext ctx) throws Exception {
        super(ctx);
    }

    @Override
    public String getName() {
        if (!categoryIdLoaded) {
            // The flag is set before loading, so a missing resource base or unparsable market JSON
            // leaves categoryId null for good instead of being retried.
            categoryIdLoaded = true;
            if (TextUtils.equals(getGroupId(), "effect_internal_preset_a")) {
                // This preset group gets category "0" without reading any market JSON.
                categoryId = "0";
            } else {
                ResourceBase rc = getResourceBase();
                if (rc != null) {
                    MarketCommonBean bean = GsonHelper.fromJson(getMarketJson(), MarketCommonBean.class);
                    if (bean != null)
                        categoryId = bean.getCategoryId();
                }
            }
        }
        return categoryId;
    }

    @Override
    public EffectResource createItem(
            @NonNull String itemId,
            @NonNull ResourceConfig.Item childCfg,
            @NonNull ResourceLanguageDelegate languageDelegate) throws Exception {
        // Any exception from EffectResource, such as a missing or empty Data folder, propagates to
        // the caller.
        return new EffectResource(itemId, getLevel(), getPath(), childCfg, languageDelegate);
    }

}
