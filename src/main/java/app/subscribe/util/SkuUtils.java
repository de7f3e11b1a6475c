/*
 * Classifies product ids by substring tokens such as "pro", "free" and "pro_monthly", and picks
 * which product id to offer next. That choice depends on the device's ISO3 country, a remote flag
 * and per-id counters kept in PreferenceUtils. It also splits store price text into a number and
 * surrounding symbols and builds per-unit labels. The lite or full edition is read once into
 * isLite and filters which ids count for this build. Many public methods near the end are aliases
 * that delegate to the same checks, so changing a token in one check changes every alias built on
 * it.
 */
package app.subscribe.util;

import android.text.TextUtils;

import com.soldaza.R;
import com.soldaza.phone.ui.subscribe.bean.SkuBean;
import com.cydalin.mid.utils.CollectionUtils;

import app.profeature.RemoteFlags;

import app.sticker3.ResourceUtils;
import utils.PreferenceUtils;

import app.util2.LocaleUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.check.EditionChecker;

import app.config.LifetimeProductIds;
import app.config.MonthlyProductIds;
import app.config.WeeklyProductIds;
import app.config.LifetimeAnnualProductIds;

import app.billing4.BillingManager;

public class SkuUtils {

    /**
     * Evaluated once when the class loads, so every method here sees the same edition for the life
     * of the process.
     */
    public static final boolean isLite = EditionChecker.isLiteEdition();

    /**
     * With isContainFree both tokens are required: "pro_week_free" passes, "pro_week" does not.
     */
    public static boolean isProSku(String sku, boolean isContainFree) {
        if (sku == null) {
            return false;
        }
        if (isContainFree) {
            return  sku.contains("pro") && isFreeSku(sku) ;
        }
        return sku.contains("pro");
    }

    public static boolean isFreeSku(String sku) {
        if (sku == null) {
            return false;
        }
        return sku.contains("free");
    }

    public static boolean isLifetimeSku(String sku) {
        if (sku == null) {
            return false;
        }
        // Both lifetime and annual ids classify as lifetime, so the yearly aliases, getProductType
        // and buildPriceLabel's per-year unit cover both.
        return sku.contains("pro_lifetime") || sku.contains("pro_annual");
    }

    public static boolean isPermanentSku(String sku) {
        if (sku == null) {
            return false;
        }
        return sku.contains("pro_permanently");
    }

    public static boolean isMonthlySku(String sku) {
        if (sku == null) {
            return false;
        }
        return sku.contains("pro_monthly");
    }

    public static boolean isQuarterlySku(String sku) {
        if (sku == null) {
            return false;
        }
        return sku.contains("pro_quarter");
    }

    public static boolean isWeeklySku(String sku) {
        if (sku == null) {
            return false;
        }
        return sku.contains("pro_week");
    }

    public static boolean isOffSku(String sku) {
        if (sku == null) {
            return false;
        }
        // Matches "off" anywhere in the id.
        return sku.contains("off");
    }

    public static boolean isSubscribable(String regionId, String currencyCode) {
        // Conditions short-circuit left to right, so BillingManager is queried only after the
        // cheaper string checks pass. In the lite edition getCurrentRegion returns an empty
        // string, which a non-empty regionId never equals, so this is always false there.
        return !TextUtils.isEmpty(regionId)
                && !TextUtils.isEmpty(currencyCode)
                && !currencyCode.equalsIgnoreCase("INR")
                && isCurrentRegion(regionId)
                && BillingManager.getInstance().hasNoSubscriptionHistory();
    }

    public static boolean isCurrentRegion(String regionId) {
        return getCurrentRegion().equals(regionId);
    }

    public static boolean isSkuForEdition(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return false;
        }
        // An empty id is rejected in both editions; lite accepts only ids containing "lite", and
        // the full edition accepts only ids without it.
        if (isLite) {
            return productId.contains("lite");
        }
        return !productId.contains("lite");
    }

    public static boolean isSupportedCountry() {
        String iso3Country = LocaleUtils.getIso3Country();
        // A switch on a String needs a non-null country code.
        switch (iso3Country) {
            case "USA":
            case "CAN":
            case "BEL":
            case "NLD":
            case "JPN":
            case "IND":
            case "GBR":
            case "AUS":
            case "DEU":
            case "FRA":
            case "AUT":
            case "CHE":
            case "ITA":
            case "ESP":
            case "SAU":
            case "ARE":
            case "SGP":
            case "CHL":
                return true;
        }
        return false;
    }

    public static boolean isPremiumMarket() {
        String iso3Country = LocaleUtils.getIso3Country();
        // These four countries also appear in isSupportedCountry and isUsSku.
        switch (iso3Country) {
            case "USA":
            case "DEU":
            case "GBR":
            case "FRA":
                return true;
        }
        return false;
    }

    public static boolean isEmergingMarket() {
        String iso3Country = LocaleUtils.getIso3Country();
        switch (iso3Country) {
            case "BRA":
            case "IDN":
            case "CHN":
            case "MEX":
                return true;
        }
        return false;
    }

    public static String extractPrice(String priceWithCy) {
        // At each position the alternatives are tried left to right, so the richest format wins.
        // "US$12.99" yields "12.99", "1,234.56" yields the whole number, "1,299" yields "1,299"
        // and "5" yields "5".
        String regex = "(\\d+\\,\\d+\\.\\d+)|(\\d+\\.\\d+)|(\\d+\\,\\d+)|(\\d+)";
        Pattern pricePattern = Pattern.compile(regex);
        Matcher priceMatcher = pricePattern.matcher(priceWithCy);
        // The result of find is ignored, so input without a digit makes group throw
        // IllegalStateException. removePrice catches that, while buildPriceLabel lets it
        // propagate.
        priceMatcher.find();
        return priceMatcher.group();
    }

    // Each candidate id is offered a limited number of times (tracked in preferences) before falling through to the next one
    public static String nextDisplayValue() {
        // Branches are tried in this order: lite, then flag plus premium market, then supported
        // country, then emerging market, then all others. When the flag is off, premium countries
        // fall into the supported-country branch. In lite, the counter goes 0→1→2, so the first
        // two calls return monthly and every later call returns weekly without touching the
        // counter.
        if (SkuUtils.isLite) {
            String monthlyProductId = MonthlyProductIds.getMonthlyProductId();
            int monthlyCount = PreferenceUtils.getInt(monthlyProductId, 0);
            if (monthlyCount < 2) {
                monthlyCount++;
                PreferenceUtils.putInt(monthlyProductId, monthlyCount);
                return monthlyProductId;
            } else {
                return WeeklyProductIds.getWeeklyProductId();
            }
        } else if (RemoteFlags.isUsFreeSku() && isPremiumMarket()) {
            String lifetimeTrialId = LifetimeAnnualProductIds.getLifetimeUsTrialId();
            int lifetimeTrialCount = PreferenceUtils.getInt(lifetimeTrialId, 0);
            if (lifetimeTrialCount < 2) {
                lifetimeTrialCount++;
                PreferenceUtils.putInt(lifetimeTrialId, lifetimeTrialCount);
                return lifetimeTrialId;
            } else {
                return LifetimeAnnualProductIds.getLifetimeOrAnnualId();
            }
        } else if (SkuUtils.isSupportedCountry()) {
            String lifetimeProductId = LifetimeProductIds.getLifetimeProductId();
            String annualProductId = LifetimeAnnualProductIds.getLifetimeOrAnnualId();
            // Counters are keyed by the product id itself. Branches that share an id share its
            // count, as the monthly 25-off id does below. An id change restarts counting. Both
            // counts are read before either is written.
            int lifetimeCount = PreferenceUtils.getInt(lifetimeProductId, 0);
            int annualCount = PreferenceUtils.getInt(annualProductId, 0);
            // Calls one and two return lifetime, calls three to five return annual, and monthly
            // comes from call six on.
            if (lifetimeCount < 2) {
                lifetimeCount++;
                PreferenceUtils.putInt(lifetimeProductId, lifetimeCount);
                return lifetimeProductId;
            } else if (annualCount < 3) {
                annualCount++;
                PreferenceUtils.putInt(annualProductId, annualCount);
                return annualProductId;
            } else {
                String monthlyProductId = MonthlyProductIds.getMonthlyProductId();
                return monthlyProductId;
            }
        } else if (SkuUtils.isEmergingMarket()) {
            String monthlyId = MonthlyProductIds.getMonthlyAProductId();
            String monthlyOffId = MonthlyProductIds.getMonthly25OffTrialProductId();
            int monthlyCount = PreferenceUtils.getInt(monthlyId, 0);
            int monthlyOffCount = PreferenceUtils.getInt(monthlyOffId, 0);
            // Calls one and two return monthly A, calls three to five return monthly 25-off, and
            // weekly comes after that.
            if (monthlyCount < 2) {
                monthlyCount++;
                PreferenceUtils.putInt(monthlyId, monthlyCount);
                return monthlyId;
            } else if (monthlyOffCount < 3) {
                monthlyOffCount++;
                PreferenceUtils.putInt(monthlyOffId, monthlyOffCount);
                return monthlyOffId;
            } else {
                return WeeklyProductIds.getWeeklyProductId();
            }
        } else {
            String annualOffId = LifetimeAnnualProductIds.getLifetime25OffId();
            String monthlyOffId = MonthlyProductIds.getMonthly25OffTrialProductId();
            int annualOffCount = PreferenceUtils.getInt(annualOffId, 0);
            int monthlyOffCount = PreferenceUtils.getInt(monthlyOffId, 0);
            // Calls one and two return the 25-off lifetime id, calls three to five return the
            // monthly 25-off id, and weekly comes after that.
            if (annualOffCount < 2) {
                annualOffCount++;
                PreferenceUtils.putInt(annualOffId, annualOffCount);
                return annualOffId;
            } else if (monthlyOffCount < 3) {
                monthlyOffCount++;
                PreferenceUtils.putInt(monthlyOffId, monthlyOffCount);
                return monthlyOffId;
            } else {
                return WeeklyProductIds.getWeeklyProductId();
            }
        }
    }

    public static String removePrice(String priceWithCy) {
        try {
            // Every occurrence of the extracted number is removed, so "US$12.99" becomes "US$". A
            // null input or one with no digit lands in the catch and yields an empty string.
            return priceWithCy.replace(extractPrice(priceWithCy), "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String buildPriceLabel(String sku, String price) {
        StringBuffer displayPrice = new StringBuffer();
        String symbolPart = SkuUtils.removePrice(price);
        String pricePart = SkuUtils.extractPrice(price);
        // The symbol part always goes first. With "$4.99" and a monthly id the result is "$4.99/"
        // followed by the month unit string.
        displayPrice.append(symbolPart).append(pricePart);
        // Permanent is tested before lifetime. Any id matching none of the three tests, quarterly
        // included, gets the week unit.
        if (isPermanentSku(sku)) {
            displayPrice.append("/").append(ResourceUtils.getString(R.string.market_subs_onetime));
        } else if (isLifetimeSku(sku)) {
            displayPrice.append("/").append(ResourceUtils.getString(R.string.unit_year));
        } else if (isMonthlySku(sku)) {
            displayPrice.append("/").append(ResourceUtils.getString(R.string.unit_month));
        } else {
            displayPrice.append("/").append(ResourceUtils.getString(R.string.unit_week));
        }
        return displayPrice.toString();
    }


    public static String getCurrentRegion() {
        // In the full edition the monthly product id serves as the region value that
        // isCurrentRegion compares against.
        return isLite ? "" : MonthlyProductIds.getMonthlyProductId();
    }

    public static ArrayList<String> getSkuList() {
        ArrayList<String> skuList = new ArrayList<>(3);
        // Fixed order: weekly, monthly, then lifetime-or-annual.
        skuList.add(WeeklyProductIds.getWeeklyProductId());
        skuList.add(MonthlyProductIds.getMonthlyProductId());
        skuList.add(LifetimeAnnualProductIds.getLifetimeOrAnnualId());
        return skuList;
    }

    public static ArrayList<String> getSkuIds(boolean subsSku) {
        ArrayList<String> skuIds = new ArrayList<>(3);
        // Always returns a new list, so callers may modify it.
        if (subsSku) {
            skuIds.addAll(getSubsSkuIds());
        } else {
            skuIds.addAll(getInAppSkuIds());
        }
        return skuIds;
    }

    private static ArrayList<String> getSubsSkuIds() {
        ArrayList<String> skuIds = new ArrayList<>(3);
        skuIds.add(MonthlyProductIds.getMonthlyProductId());
        skuIds.add(LifetimeAnnualProductIds.getLifetimeOrAnnualId());
        return skuIds;
    }

    // The lite edition has no in-app product
    private static ArrayList<String> getInAppSkuIds() {
        ArrayList<String> skuIds = new ArrayList<>(1);
        if (!isLite) {
            String defaultId = LifetimeProductIds.getLifetimeProductId();
            // The four countries in isUsSku get a separate lifetime id; every other country gets
            // the default one.
            String usId = isUsSku() ? LifetimeProductIds.getLifetimeUsProductId() : defaultId;
            skuIds.add(usId);
        }
        return skuIds;
    }

    private static boolean isUsSku() {
        return LocaleUtils.getIso3Country().equals("USA")
                || LocaleUtils.getIso3Country().equals("GBR")
                || LocaleUtils.getIso3Country().equals("DEU")
                || LocaleUtils.getIso3Country().equals("FRA");
    }

    public static String formatPricePerUnit(String sku, double originPrice) {
        StringBuffer displayPrice = new StringBuffer();
        // Zero or negative prices return early, before any division.
        if (originPrice <= 0) {
            return "";
        }
        // The price is given in millionths, so 4990000 becomes 4.99. Weekly gives 4.99/7 = 0.7128,
        // times 100 is 71.28, the int cast makes 71, and the label shows 0.71. The value is
        // truncated, not rounded.
        double price = originPrice / 1000000;
        if (isWeeklySku(sku)) {
            displayPrice.append((int) (price / 7 * 100) / 100f).append("/").append(ResourceUtils.getString(R.string.unit_day));
        } else if (isMonthlySku(sku)) {
            displayPrice.append((int) (price / 4 * 100) / 100f).append("/").append(ResourceUtils.getString(R.string.unit_week));

        } else {
            // Anything that is neither weekly nor monthly is divided into 12 per-month parts.
            displayPrice.append((int) (price / 12 * 100) / 100f).append("/").append(ResourceUtils.getString(R.string.unit_month));
        }
        return displayPrice.toString();
    }

    public static ArrayList<SkuBean> filterSkuBeans(ArrayList<SkuBean> sourceSkus) {
        // Empty or null input is returned as the same reference, not copied.
        if (CollectionUtils.isEmpty(sourceSkus)) {
            return sourceSkus;
        }
        ArrayList<SkuBean> resultSkus = new ArrayList<>(sourceSkus.size());
        for (SkuBean skuBean : sourceSkus) {
            // Only the first id of each bean decides, so every bean needs at least one id or
            // get(0) throws.
            if (isLite && skuBean.getSku_ids().get(0).contains("lite")) {
                resultSkus.add(skuBean);
            } else if (!isLite && !skuBean.getSku_ids().get(0).contains("lite")) {
                resultSkus.add(skuBean);
            }
        }
        return resultSkus;
    }

    public static String getProductType(String skuId) {
        if (TextUtils.isEmpty(skuId)) {
            return "";
        }

        String productId = "";
        // The first match wins: "pro_monthly_free" maps to "pro_monthly". Lifetime and annual ids
        // both map to "pro_lifetime", and an unmatched id maps to an empty string.
        if (SkuUtils.isWeeklySku(skuId)) {
            productId = "pro_week";
        } else if (SkuUtils.isMonthlySku(skuId)) {
            productId = "pro_monthly";
        } else if (SkuUtils.isQuarterlySku(skuId)) {
            productId = "pro_quarter";
        } else if (SkuUtils.isLifetimeSku(skuId)) {
            productId = "pro_lifetime";
        } else if (SkuUtils.isPermanentSku(skuId)) {
            productId = "pro_permanently";
        }
        return productId;
    }

    /** How a SKU row breaks a longer plan's price down (the pro_subscribepage_ui test). */
    public static final int PRICE_UNIT_NONE = 0;
    public static final int PRICE_UNIT_MONTH = 1;
    public static final int PRICE_UNIT_WEEK = 2;

    public static boolean isMonthlyUnit(int unitType) {
        return unitType == PRICE_UNIT_MONTH;
    }

    public static boolean isWeeklyUnit(int unitType) {
        return unitType == PRICE_UNIT_WEEK;
    }

    public static boolean isWeekly(String sku) {
        return isWeeklySku(sku);
    }

    public static boolean isMonthly(String sku) {
        return isMonthlySku(sku);
    }

    public static boolean isQuarterly(String sku) {
        return isQuarterlySku(sku);
    }

    /** Annual ids are the yearly plans (isLifetimeSku). */
    public static boolean isYearly(String sku) {
        return isLifetimeSku(sku);
    }

    public static boolean isYearlySku(String sku) {
        return isLifetimeSku(sku);
    }

    /** The one-time ("permanently") purchase, the only in-app product. */
    public static boolean isOneTime(String sku) {
        return isPermanentSku(sku);
    }

    public static boolean isInApp(String sku) {
        return isPermanentSku(sku);
    }

    public static boolean isFreeTrialSku(String sku) {
        return isFreeSku(sku);
    }

    public static boolean isTrialSku(String sku) {
        return isFreeSku(sku);
    }

    public static boolean hasFreeTrial(String sku) {
        return isFreeSku(sku);
    }

    /** The discounted SKUs get the mark in the list. */
    public static boolean isMarked(String sku) {
        return isOffSku(sku);
    }

    /** The monthly plan whose first month is sold at an introductory price. */
    public static boolean isFirstMonthSku(String sku) {
        // Uses exact equality with the configured id rather than a substring test; a null id is
        // false.
        return sku != null && sku.equals(MonthlyProductIds.getSubMonth());
    }

    /**
     * The first-month price applies only to the first-month SKU, for a user with no subscription
     * history, in a known currency other than INR.
     */
    public static boolean hasFirstMonthOffer(String sku, String currencyCode) {
        // Applies the same currency and subscription-history conditions as isSubscribable, but
        // without the region check.
        return isFirstMonthSku(sku)
                && !TextUtils.isEmpty(currencyCode)
                && !currencyCode.equalsIgnoreCase("INR")
                && BillingManager.getInstance().hasNoSubscriptionHistory();
    }

    public static boolean isIntroductoryOffer(String sku, String currencyCode) {
        return hasFirstMonthOffer(sku, currencyCode);
    }

    /** A product of this edition with a known plan type. */
    public static boolean isDefinedSku(String sku) {
        // "pro_monthly_lite" passes in the lite edition and fails in the full one.
        return isSkuForEdition(sku) && !TextUtils.isEmpty(getProductType(sku));
    }

    public static boolean isValidSku(String sku) {
        return isDefinedSku(sku);
    }

    public static boolean isRestorableSku(String sku) {
        return isDefinedSku(sku);
    }

    /** A subscription of this edition; owning one ever ends the first-month offer. */
    public static boolean isFlaggedSku(String sku) {
        // Excludes ids containing "pro_permanently".
        return isDefinedSku(sku) && !isPermanentSku(sku);
    }

    public static String getSkuType(String sku) {
        return getProductType(sku);
    }

    public static String toSkuName(String sku) {
        return getProductType(sku);
    }

    /** Remote pro_sku_test 1 turns the discounted cancel-sale offers on. */
    public static boolean isDiscountOfferEnabled() {
        // Only the exact value 1 enables the offers; every other value disables them.
        return RemoteFlags.getProSkuTest() == 1;
    }

    public static boolean qualifiesForLifetimeOffer(String sku) {
        return isYearly(sku);
    }

    public static boolean qualifiesForMonthlyOffer(String sku) {
        return isMonthly(sku);
    }

    /** The discounted monthly plan the cancel-pay sale offers. */
    public static String getSaleMonthSku() {
        return MonthlyProductIds.getMonthly60OffProductId();
    }

    public static ArrayList<String> getDefaultSkuIds() {
        return getSkuList();
    }

    /** The products an owner can upgrade to: the subscriptions, or the in-app products. */
    public static ArrayList<String> getUpgradeSkuIds(boolean subsSku) {
        // true gives the monthly and lifetime-or-annual ids. false gives the single lifetime id,
        // or an empty list in the lite edition.
        return getSkuIds(subsSku);
    }
}
