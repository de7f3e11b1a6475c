package app.config;

/**
 * Store product id of the weekly subscription. The lite edition sells only ids that contain
 * "lite" (SkuUtils.isSkuForEdition), and "pro_week" makes SkuUtils.isWeeklySku match.
 */
public final class WeeklyProductIds {
    private WeeklyProductIds() {
    }

    public static String getWeeklyProductId() {
        return "lite_pro_week";
    }
}
