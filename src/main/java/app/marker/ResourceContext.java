package app.marker;

import app.resource4.ResourceBase;

/**
 * The stored record of an installed resource group: a ResourceBase with its extra data (the market
 * bean's JSON), slug, source data, group id and purchase id.
 */
public interface ResourceContext extends ResourceBase {

    String getExtra();

    String getSlug();

    void setSlug(String slug);

    String getSourceData();

    String getGroupId();

    void setGroupId(String groupId);

    String getPurchaseId();

    void setPurchaseId(String purchaseId);

    default String getExtraJson() {
        return getExtra();
    }

    default String getMarketJson() {
        return getExtra();
    }
}
