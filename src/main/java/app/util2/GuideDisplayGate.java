/*
 * Singleton gate that decides whether a pop-up guide of a numeric type may be shown on a page
 * named by its class name, and queues pending types. shouldShowGuide first loads stored last-shown
 * times once, then applies the edition rule and a cap of two shows per page, then a per-type time
 * or count rule. On success it stamps the current time into both the field and the preferences.
 * The pending queue and the per-page reads run under lock, and pollPendingType hands out the
 * smallest queued type first. The remote promo flag is read only once, when the instance is
 * created.
 */
package app.util2;

import android.text.TextUtils;

import com.soldaza.phone.ui.homepage.ShareActivity;
import com.soldaza.phone.ui.homepage.ShareActivityNewV630;

import app.billing4.VipManager;
import app.check.EditionChecker;
import app.profeature.RemoteFlags;
import app.rating.RatingManager;
import nps.NpsHelper;
import utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告弹窗展示统一管理类，根据一定的优先级条件展示弹窗
 */
public class GuideDisplayGate {

    /**
     * The JVM's class initialization creates INSTANCE once, on the first getInstance call.
     */
    public static class InstanceHolder {
        public static final GuideDisplayGate INSTANCE = new GuideDisplayGate();

        public static GuideDisplayGate getInstance() {
            return INSTANCE;
        }
    }

    public static GuideDisplayGate getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Timestamps are in milliseconds, with 0 meaning never shown. loadPrefs fills them from
     * preferences, and shouldShowGuide writes them back.
     */
    public long lastOldVersionTime = 0;//上一次展示老版本升级引导时间
    public long lastNewVersionTime = 0;//上一次展示新版本上线引导时间
    public long lastOperationTime = 0;//上一次展示运营弹窗时间
    public long lastBuyGuideTime = 0;//上一次展示购买引导弹窗时间
    /**
     * Types 5 and 6 are refused only once this exceeds 8. A call at count 8 still passes, so up to
     * nine buy guides can be shown.
     */
    public int buyGuideCount = 0;//购买弹窗已显示次数
    public long lastScoreGuideTime = 0;//上次评分引导展示时间
    public long lastRewardedAdTime = 0;//上次激励广告弹窗展示时间
    public long lastSubRenewTime = 0; //记录上次订阅续费弹窗的时间
    /**
     * One-shot flag set by skipBuyGuideNext. Every refusing path in shouldShowGuide clears it,
     * except the count cap and the type and page checks that return before the switch.
     */
    public boolean skipBuyGuide = false;
    public boolean loaded = false;
    /**
     * Per-page show counts are kept in memory only. They are cleared per page by resetShowCount.
     */
    public final Map<String, Integer> shownCounts = new HashMap<>();

    public final List<Integer> pendingTypes = new ArrayList<>();//当前等待展示的弹窗类型
    public final Object lock = new Object();
    /**
     * Read once, when the singleton is built, so later flag changes do not affect the buy guide.
     */
    public final boolean featureEnabled = RemoteFlags.isPromoVisible();

    /**
     * 添加一个展示的弹窗类型
     */
    public void addPendingType(int type) {
        synchronized (lock) {
            // Duplicates are ignored, so each type is queued at most once.
            if (!pendingTypes.contains(type)) {
                pendingTypes.add(type);
            }
        }
    }


    /**
     * The first show of a page stores 1.
     */
    public final void incrementShowCount(String className) {
        if (shownCounts.containsKey(className)) {
            shownCounts.put(className, shownCounts.get(className) + 1);
        } else {
            shownCounts.put(className, 1);
        }
    }

    /**
     * 判断是否展示弹窗。类型 7 和 8 不受同一页面展示次数的限制。
     *
     * @param type      弹窗类型
     * @param className 类名
     * @return true 显示弹窗
     */
    public boolean shouldShowGuide(int type, String className) {
        // Must run before the time checks; otherwise the fields still hold 0 and every interval
        // rule would pass.
        loadPrefs();
        if (!isTypeAllowed(type)) {
            return false;
        }
        if (isOverShown(type, className)) {
            return false;
        }
        // The intervals are compared against this single reading, but each stamp stores a fresh
        // clock value.
        long now = System.currentTimeMillis();
        switch (type) {
            case 0:
                // 86400000 ms is 24 hours. The guide shows only after strictly more than a day has
                // passed.
                if (!(now - lastOldVersionTime > 86400000L)) {
                    break;
                }
                lastOldVersionTime = System.currentTimeMillis();
                PreferenceUtils.putLong("TAG_OLD_VERSION", lastOldVersionTime);
                incrementShowCount(className);
                return true;
            case 1:
                if (!(now - lastNewVersionTime > 86400000L)) {
                    break;
                }
                lastNewVersionTime = System.currentTimeMillis();
                PreferenceUtils.putLong("TAG_NEW_VERSION", lastNewVersionTime);
                incrementShowCount(className);
                return true;
            case 2:
            case 3:
            case 4:
                // className must be non-null here. The share pages skip the buy-guide gap.
                boolean isExportOrShareGuide = className.equals(ShareActivity.class.getSimpleName())
                        || className.equals(ShareActivityNewV630.class.getSimpleName());
                // 运营弹窗间隔1天；分享页之外还需距上次购买弹窗超过1天
                if ((now - lastOperationTime > 86400000L) &&
                        (isExportOrShareGuide || now - lastBuyGuideTime > 86400000L)) {
                    lastOperationTime = System.currentTimeMillis();
                    PreferenceUtils.putLong("TAG_OPERATION", lastOperationTime);
                    incrementShowCount(className);
                    return true;
                }
                break;
            case 5:
            case 6:
                /**
                 * 购买弹窗显示条件：
                 * 1、非VIP用户 2、已显示次数不超过8次 3、运营弹窗间隔大于1天 4、购买弹窗间隔大于1天
                 */
                if (buyGuideCount > 8) {
                    return false;
                }
                if (featureEnabled && !VipManager.getInstance().syncProProperties()) {
                    if (now - lastOperationTime > 86400000L
                            && now - lastBuyGuideTime > 86400000L) {
                        // 259200000 ms is 72 hours. Because this line is reached only after more
                        // than 24 hours, a skip applies when the last buy guide was 24–72 hours
                        // ago. For example, at 30 hours with the flag set, the call returns false
                        // and the next call can show.
                        if (skipBuyGuide && now - lastBuyGuideTime <= 259200000L) {
                            // 跳过本次购买引导
                            skipBuyGuide = false;
                            return false;
                        }
                        skipBuyGuide = false;
                        lastBuyGuideTime = System.currentTimeMillis();
                        PreferenceUtils.putLong("TAG_BUY_GUIDE", lastBuyGuideTime);
                        buyGuideCount++;
                        PreferenceUtils.putInt("TAG_BUY_GUIDE_COUNT", buyGuideCount);
                        incrementShowCount(className);
                        return true;
                    }
                } else {
                    skipBuyGuide = false;
                    return false;
                }
                break;
            case 7:
                // 评分引导
                if (RatingManager.canShowRating()) {
                    lastScoreGuideTime = System.currentTimeMillis();
                    PreferenceUtils.putLong("TAG_SCORE_GUIDE", lastScoreGuideTime);
                    incrementShowCount(className);
                    return true;
                }
                break;
            case 8:
                // NPS弹窗，距上次评分引导超过1天
                if (now - lastScoreGuideTime > 86400000L
                        && NpsHelper.isNpsDialogAvailable(false)) {
                    incrementShowCount(className);
                    return true;
                }
                break;
            case 9:
                // Type 9 never raises the page count, so the two-per-page cap never blocks it.
                boolean isOrderBefore = now - lastRewardedAdTime > 86400000L;// 当前时间与上次展示时间间隔
                boolean isDirector = LocaleUtils.getCountry2().equals("IN") ||
                        LocaleUtils.getCountry2().equals("ID"); // 判断国家
                // The flag defaults to true until the country branch shows once and stores false.
                boolean isBackStage = PreferenceUtils.getBoolean("country_in_id_first_back", true);
                long checkTime = System.currentTimeMillis();
                // A missing first-use time defaults to now, giving an age of 0, so isAppStart is
                // false.
                long firstAppStartTime = PreferenceUtils.getLong("FIRST_USE_APP_V651", checkTime);
                // 604800000 ms is seven days.
                boolean isAppStart = checkTime - firstAppStartTime >= 604800000L && !VipManager.getInstance().syncProProperties();
                if (RemoteFlags.isAdPop7Days() && isAppStart && isOrderBefore) { // 首次使用APP一周以上
                    lastRewardedAdTime = System.currentTimeMillis();
                    PreferenceUtils.putLong("TAG_GOOGLE_REWARDED_AD", lastRewardedAdTime);
                    return true;
                } else if (RemoteFlags.isAdPopInd() && isDirector
                        && (isAppStart || isBackStage) && isOrderBefore) {
                    lastRewardedAdTime = System.currentTimeMillis();
                    PreferenceUtils.putBoolean("country_in_id_first_back", false);
                    PreferenceUtils.putLong("TAG_GOOGLE_REWARDED_AD", lastRewardedAdTime);
                    return true;
                }
                break;

            /**
             * 订阅续费弹窗，只展示一次
             */
            case -2:
                // Type -2 shows once until resetSubRenew zeroes the stamp. It passes isTypeAllowed
                // only in the full edition.
                if (lastSubRenewTime > 0) return false;
                lastSubRenewTime = System.currentTimeMillis();
                PreferenceUtils.putLong("TAG_SUB_RENEW", lastSubRenewTime);
                return true;
        }
        // Any refused type clears a pending skip, so the skip is spent by whatever call comes
        // next.
        skipBuyGuide = false;
        return false;
    }

    /**
     * Runs once per process; later calls return at once.
     */
    public final void loadPrefs() {
        if (loaded) {
            return;
        }
        lastOldVersionTime = PreferenceUtils.getLong("TAG_OLD_VERSION", 0);
        lastNewVersionTime = PreferenceUtils.getLong("TAG_NEW_VERSION", 0);
        lastOperationTime = PreferenceUtils.getLong("TAG_OPERATION", 0);
        lastBuyGuideTime = PreferenceUtils.getLong("TAG_BUY_GUIDE", 0);
        buyGuideCount = PreferenceUtils.getInt("TAG_BUY_GUIDE_COUNT", 0);
        PreferenceUtils.getLong("TAG_NPS_GUIDE", 0);
        lastScoreGuideTime = PreferenceUtils.getLong("TAG_SCORE_GUIDE", 0);
        lastRewardedAdTime = PreferenceUtils.getLong("TAG_GOOGLE_REWARDED_AD", 0);
        lastSubRenewTime = PreferenceUtils.getLong("TAG_SUB_RENEW", 0);
        loaded = true;
    }

    public final boolean isTypeAllowed(int type) {
        // Outside the full edition, only types 5, 6 and 7 are allowed.
        if (EditionChecker.isFullEdition()) {
            return true;
        }
        return type == 6
                || type == 5
                || type == 7;
    }

    /**
     * 检查是否有等待展示的弹窗类型
     *
     * @return true 如果集合里面存在弹窗类型
     */
    public boolean hasPendingType() {
        synchronized (lock) {
            return pendingTypes.size() > 0;
        }
    }

    /**
     * 同一页面已展示2次及以上时返回 true
     */
    public final boolean isOverShown(int type, String className) {
        // An empty or null page name is never capped.
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        if (type == 7) {
            return false;
        }
        if (type == 8) {
            return false;
        }
        synchronized (lock) {
            // Returns true at 2, so the third show on the same page is refused.
            return shownCounts.containsKey(className) && shownCounts.get(className) >= 2;
        }
    }

    /**
     * 取出数值最小的弹窗类型，没有时返回 -9999
     */
    public int pollPendingType() {
        synchronized (lock) {
            // Sorting ascending makes the smallest type win. For example, [7, 2, -2] yields -2
            // first. -9999 is returned when the queue is empty.
            Collections.sort(pendingTypes);
            if (pendingTypes.size() > 0) {
                int type = pendingTypes.get(0);
                pendingTypes.remove(0);
                return type;
            }
            return -9999;
        }
    }

    public void resetShowCount(String className) {
        synchronized (lock) {
            // Removing the counter lets the page show two more guides.
            shownCounts.remove(className);
        }
    }

    /**
     * Re-enables type -2 by clearing both the field and the stored value.
     */
    public void resetSubRenew() {
        lastSubRenewTime = 0;
        PreferenceUtils.putLong("TAG_SUB_RENEW", 0);
    }

    /**
     * Affects only the next type 5 or 6 decision that reaches the skip check.
     */
    public void skipBuyGuideNext() {
        skipBuyGuide = true;
    }

    public void addPopType(int type) {
        addPendingType(type);
    }

    public boolean hasPendingPopup() {
        return hasPendingType();
    }

    public int nextPopType() {
        return pollPendingType();
    }

    public boolean tryShow(int type, String className) {
        return shouldShowGuide(type, className);
    }

    /** Drops every queued pop-up type. */
    public void clearPendingTypes() {
        synchronized (lock) {
            pendingTypes.clear();
        }
    }

    /**
     * Clears only the queue; timestamps, counts and page counters stay as they are.
     */
    public void reset() {
        clearPendingTypes();
    }
}
