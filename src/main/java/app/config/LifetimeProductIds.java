package app.config;

/**
 * Store product ids of the one-time ("permanently") purchase. Only the full edition sells it
 * (SkuUtils.getInAppSkuIds), so these ids carry no "lite".
 */
public final class LifetimeProductIds {
    private LifetimeProductIds() {
    }

    public static String getLifetimeProductId() {
        return "pro_permanently";
    }

    /** Sold in USA, GBR, DEU and FRA instead of the default id. */
    public static String getLifetimeUsProductId() {
        return "pro_permanently_us";
    }
}
