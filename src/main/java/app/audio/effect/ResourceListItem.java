/*
 * Describes one group tab in the audio list, with its name, onlyKey and free flag, taken from a
 * stored ResourceGroup2, a template resource config, or a market bean. free starts true and
 * changes only when the source supplies a value.
 */
package app.audio.effect;

import android.text.TextUtils;

import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.cydalin.common.gson.GsonHelper;

import app.sticker.ResourceGroup2;

public final class ResourceListItem {

    public MarketCommonBean marketBean;
    public String name;
    public String onlyKey;
    public TemplateConfig.ResConfig templateRes;
    public boolean free = true;

    public ResourceListItem(ResourceGroup2 group) {
        if (group == null)
            return;
        onlyKey = group.getOnlyKey();
        name = group.getGroupName();
        group.getId();
        final MarketCommonBean bean = GsonHelper.fromJson(group.getExtraJson(), MarketCommonBean.class);
        // A stored group whose extra JSON is empty, yields no bean, or has no onlyKey keeps the
        // default free value of true.
        if (TextUtils.isEmpty(group.getExtraJson()) || bean == null || TextUtils.isEmpty(bean.getOnlyKey())) {
            return;
        }
        free = bean.isFree();
        bean.isLimitedFree();
    }

    public ResourceListItem(TemplateConfig.ResConfig config, String name) {
        if (config == null)
            return;
        templateRes = config;
        onlyKey = templateRes.getGroupSlug();
        this.name = name;
        templateRes.getGroupId();
        // Only lock mode 1 counts as free.
        free = templateRes.getLockMode() == 1;
    }

    public ResourceListItem(MarketCommonBean bean) {
        setMarketBean(bean);
    }

    public MarketCommonBean getMarketBean() {
        return marketBean;
    }

    public boolean isFree() {
        return free;
    }

    public String getName() {
        return name;
    }

    public String getOnlyKey() {
        return onlyKey;
    }

    public TemplateConfig.ResConfig getTemplateRes() {
        return templateRes;
    }

    public void setMarketBean(MarketCommonBean marketBean) {
        // A null bean leaves every field at its default, including free as true.
        if (marketBean == null)
            return;
        this.marketBean = marketBean;
        onlyKey = marketBean.getOnlyKey();
        name = marketBean.getName();
        marketBean.getId();
        free = marketBean.isFree();
        marketBean.isLimitedFree();
    }
}
