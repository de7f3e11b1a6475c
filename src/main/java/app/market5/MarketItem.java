/*
 * Wraps one market bean together with the local resource found for it, the download tasks of its
 * items and its cloud package. Setting a market immediately looks up the matching resource by the
 * market's only key in the transition module. Two items are equal exactly when their market beans
 * are equal.
 */
package app.market5;

import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;

import app.resource3.ResourceManager;
import app.resource4.ResourceBase;

import java.util.List;
import java.util.Objects;

/**
 * Market resource items
 */
public class MarketItem {
    public MarketCommonBean market;
    public ResourceBase resource;
    public List<DownloadTask> items;
    public MarkCloudPackageBean cloudPackage;

    /**
     * Goes through setMarket, so a null market leaves both market and resource null.
     */
    public MarketItem(MarketCommonBean market) {
        setMarket(market);
    }

    public String getName() {
        // Returns an empty string rather than null when no market is set.
        return market == null ? "" : market.getName();
    }

    public String getOnlyKey() {
        return market == null ? "" : market.getOnlyKey();
    }

    public MarketCommonBean getMarket() {
        return market;
    }

    public List<DownloadTask> getItems() {
        return items;
    }

    public MarkCloudPackageBean getCloudPackage() {
        return cloudPackage;
    }

    public ResourceBase getResource() {
        return resource;
    }

    public final void updateResource() {
        if (market == null) {
            return;
        }

        // Replaces resource with whatever the transition module holds for the market's only key,
        // overwriting any resource set earlier through setResource.
        resource = ResourceManager.getInstance().getTransitionModule().findResourceById(market.getOnlyKey());
    }

    public void setMarket(MarketCommonBean market) {
        // A null market is ignored, keeping the current market and resource.
        if (market == null) {
            return;
        }

        this.market = market;
        updateResource();
    }

    public void setResource(ResourceBase resource) {
        this.resource = resource;
    }

    public void setItems(List<DownloadTask> items) {
        this.items = items;
    }

    public void setCloudPackage(MarkCloudPackageBean cloudPackage) {
        this.cloudPackage = cloudPackage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so subclasses never equal a MarketItem; equality and
        // hashCode depend only on market, so items, resource and cloudPackage do not count.
        if (o == null || MarketItem.class != o.getClass()) return false;
        MarketItem that = (MarketItem) o;
        return Objects.equals(market, that.market);
    }

    @Override
    public int hashCode() {
        return Objects.hash(market);
    }
}
