package com.soldaza.phone.business.resourcedata;

/**
 * Entry to the resource group queries of MarketBeanProvider, which runs them.
 */
public final class ResourceGroupJob {

    private ResourceGroupJob() {
    }

    public interface Callback2 extends MarketBeanProvider.Callback2 {
    }

    /** A callback that ignores every answer except the ones it overrides. */
    public static class EmptyCallback extends MarketBeanProvider.EmptyCallback implements Callback2 {
    }

    /** Lists the cloud groups of a resource type. */
    public static void startCloudGroupQuery(MarketBeanProvider.Callback2 callback, int resType) {
        MarketBeanProvider.startCloudGroupQuery(callback, resType);
    }

    /** Lists the cloud items of one group. */
    public static void startCloudItemQuery(MarketBeanProvider.Callback2 callback, int resType, ResourceGroupData groupData) {
        MarketBeanProvider.startCloudItemQuery(callback, resType, groupData);
    }
}
