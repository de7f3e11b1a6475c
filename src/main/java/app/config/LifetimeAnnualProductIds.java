package app.config;

/**
 * Store product ids of the yearly subscription. "pro_annual" makes SkuUtils.isLifetimeSku match
 * (yearly label, "pro_lifetime" type).
 */
public final class LifetimeAnnualProductIds {
    private LifetimeAnnualProductIds() {
    }

    public static String getLifetimeOrAnnualId() {
        return "lite_pro_annual";
    }

    public static String getLifetime25OffId() {
        return "lite_pro_annual_25off";
    }

    /** The yearly plan with a free trial, offered in the premium markets when us_free_sku is on. */
    public static String getLifetimeUsTrialId() {
        return "lite_pro_annual_us_free_trial";
    }
}
