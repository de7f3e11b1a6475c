/*
 * Pairs a server-side market bean with the local resource that the template module finds for the
 * bean's onlyKey, looked up each time a non-null bean is set.
 */
package market.filter;

import com.soldaza.phone.business.market.bean.MarketCommonBean;

import java.util.Objects;

import app.resource3.ResourceManager;
import app.resource4.ResourceBase;

public final class FilterItem {
    // 服务端数据
    public MarketCommonBean bean;
    // 本地数据
    public ResourceBase resource;

    public FilterItem(MarketCommonBean bean) {
        setBean(bean);
    }

    public MarketCommonBean getBean() {
        return bean;
    }

    public String getOnlyKey() {
        return this.bean == null ? "" : bean.getOnlyKey();
    }

    public ResourceBase getResource() {
        return this.resource;
    }

    public final void loadResource() {
        if (this.bean == null) {
            return;
        }
        // Overwrites any resource set earlier with whatever the lookup returns.
        this.resource = ResourceManager.getInstance().getTemplateModule().findResource(this.bean.getOnlyKey());
    }

    public void setBean(MarketCommonBean bean) {
        // A null bean is ignored, so constructing with null leaves both fields null and getOnlyKey
        // returns an empty string.
        if (bean == null) {
            return;
        }
        this.bean = bean;
        loadResource();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilterItem that = (FilterItem) o;
        // Equality and hash use only bean, so two items with equal beans match whatever their
        // resources.
        return Objects.equals(bean, that.bean);
    }

    public void setResource(ResourceBase resource) {
        this.resource = resource;
    }

    @Override
    public int hashCode() {
        return Objects.hash(bean);
    }

    /** The market id of the bean, which the filter panel's items carry as their resource id. */
    public String getKey() {
        return bean == null ? null : bean.getId();
    }
}
