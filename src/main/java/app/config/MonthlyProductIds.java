package app.config;

/**
 * Store product ids of the monthly subscriptions (plain, trial and discounted offers). Every id
 * holds "pro_monthly" so SkuUtils.isMonthlySku matches, "free" for the trial ones and "off" for
 * the discounted ones.
 */
public final class MonthlyProductIds {
    private MonthlyProductIds() {
    }

    public static String getMonthlyProductId() {
        return "lite_pro_monthly";
    }

    /** Variant A of the monthly plan, offered in the emerging markets. */
    public static String getMonthlyAProductId() {
        return "lite_pro_monthly_a";
    }

    public static String getMonthlyTrialProductId() {
        return "lite_pro_monthly_free_trial";
    }

    public static String getMonthly25OffTrialProductId() {
        return "lite_pro_monthly_25off_free_trial";
    }

    public static String getMonthly50OffProductId() {
        return "lite_pro_monthly_50off";
    }

    public static String getMonthly60OffProductId() {
        return "lite_pro_monthly_60off";
    }

    /** Six months paid at once; offered by the cancel-sale dialog. */
    public static String getSixMonthProductId() {
        return "lite_pro_monthly_6";
    }

    /** The monthly plan whose first month is sold at an introductory price. */
    public static String getSubMonth() {
        return "lite_pro_monthly_first_month";
    }
}
