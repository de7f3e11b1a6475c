/*
 * Keeps one shared registry of per-placement ad managers built from server configuration, and
 * offers typed lookup, freshness checks, revenue-listener wiring and a cross-placement eCPM
 * ranking over it. initBidding has to run first: it validates the configuration, creates or reuses
 * a manager per placement through registerPlacement, rebuilds the per-type id lists and drops
 * managers whose placement is gone. Lookups and queries then read the managers map it maintains.
 * The constructor also registers a lifecycle listener that, on return to foreground, queues
 * placements whose pools report expiry and reloads them in timed batches of two.
 */
package ad.context;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.MinovikAdRevenueListener;
import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.AbTestInfo;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.server.ServerConfigurations;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.CommonConstants;
import com.minovik.sdk.utils.SpUtils;
import com.minovik.sdk.utils.Utils;

import ad.adapter.MinovikAdWrapper;
import adapter.StateHolder;
import app.ad.instance.AdInstance;
import app.ads.banner.BannerManager;
import app.ads.banner.BiddingCallback;
import interstitial.InterstitialManager;
import app.mrec.MrecManager;
import nativead.NativeAdManager;
import rewarded.RewardedManager;
import rewardedinterstitial.RvInterstitialManager;
import io.reactivex.Observable;
import splash.SplashInstance;
import splash.SplashManager;
import tracking.EventTracker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class MinovikManager {

    public static MinovikManager instance;
    /**
     * Callbacks waiting for SDK init; ManagerInitCallback notifies all of them and clears the set
     * only on success.
     */
    public final CopyOnWriteArraySet<InitCallback> initCallbacks = new CopyOnWriteArraySet<>();

    public final StateHolder appStateListener = new StateHolder();

    /**
     * Creates the shared manager on first call; since the constructor registers a lifecycle
     * listener, every construction adds another listener to ActivityTracker.
     */
    public static MinovikManager getInstance() {
        if (instance == null) {
            instance = new MinovikManager();
        }
        return instance;
    }

    //可以控制广告类型
    public final AdTypeConfig adTypeConfig = new AdTypeConfig();
    public long bidTimeout = 55 * 60 * 1000; //默认55分钟
    public int installState = -1;            //记录安装状态

    public MinovikManager() {
        // The listener keeps its own queue and flag across lifecycle events; the queue is created
        // on the first expired placement and reused by later foreground events.
        ActivityTracker.ActivityListener listener = new ActivityTracker.ActivityListener() {
            private ConcurrentLinkedQueue<String> queue = null;
            // Starts true and is only ever set false, in onBackground, so an onForeground before
            // any background event does nothing, and every onForeground after a background event
            // runs the reload.
            private boolean isForeground = true;

            @Override
            public void onForeground() {
                AdLog.LogD("MinovikManager", "appToForeground");
                if (isForeground) {
                    return;
                }

                // Resets the retry counter held by AdConfigInit.retryHelper, so its counting
                // restarts from zero each time the app returns to foreground.
                AdConfigInit.retryHelper.retryCount = 0;
                managerMap();
            }

            @Override
            public void onBackground() {
                AdLog.LogD("MinovikManager", "appToBackground");
                isForeground = false;
            }

            private void managerMap() {
                if (managers.isEmpty()) {
                    return;
                }
                // Copies the keys into an array for Utils.quickSort, which gets the range
                // 0..lastIndex plus the managers map and adTypeLevels; the loop below walks keys
                // in the order it leaves them, so expired placements are queued in that order.
                String[] keys = new String[managers.size()];
                int count = 0;
                for (String key : managers.keySet()) {
                    keys[count] = key;
                    count++;
                }
                int lastIndex = keys.length - 1;
                //Default priority per ad type
                if (adTypeConfig.adTypeLevels == null) {
                    adTypeConfig.adTypeLevels = new HashMap<>();
                    adTypeConfig.adTypeLevels.put(CommonConstants.ADTYPE.AD_TYPE_NATIVE_CN, CommonConstants.ADTYPELEVEL.LEVEL_1_MAX);
                    adTypeConfig.adTypeLevels.put(CommonConstants.ADTYPE.AD_TYPE_INTERSTITIAL_CN, CommonConstants.ADTYPELEVEL.LEVEL_2);
                    adTypeConfig.adTypeLevels.put(CommonConstants.ADTYPE.AD_TYPE_REWARD_VIDEO_CN, CommonConstants.ADTYPELEVEL.LEVEL_3);
                    adTypeConfig.adTypeLevels.put(CommonConstants.ADTYPE.AD_TYPE_REWARD_INTERSTITIAL_CN, CommonConstants.ADTYPELEVEL.LEVEL_3);
                    adTypeConfig.adTypeLevels.put(CommonConstants.ADTYPE.AD_TYPE_BANNER_CN, CommonConstants.ADTYPELEVEL.LEVEL_4);
                    adTypeConfig.adTypeLevels.put(CommonConstants.ADTYPE.AD_TYPE_SPLASH_CN, CommonConstants.ADTYPELEVEL.LEVEL_5_MIN);
                }
                Utils.quickSort(keys, 0, lastIndex, managers, adTypeConfig.adTypeLevels);
                for (String placementId: keys) {
                    AbstractBidAds m = managers.get(placementId);
                    // Placements with an empty pool are skipped and never queued here.
                    if (m == null || m.adPool.isEmpty()) {
                        continue;
                    }

                    // isPoolEmpty() is used as the expiry test for a non-empty pool; only a true
                    // result queues the placement and logs an ad_foreground_expired event.
                    boolean isPoolExpired = m.isPoolEmpty();
                    if (isPoolExpired) {
                        if (queue == null) {
                            queue = new ConcurrentLinkedQueue<>();
                        }
                        queue.offer(placementId);
                        AdLog.LogD("MinovikManager", "appToForeground queue add placementId = " + placementId);
                        EventTracker.logEvent(MediationUtil.getContext(), "ad_foreground_expired", "placementId", placementId);
                    }
                }
                // Starts the first batch without delay; if nothing was queued, scheduleLoad only
                // logs.
                scheduleLoad(0);
            }

            private void scheduleLoad(long delay) {
                if (queue != null && !queue.isEmpty()) {
                    AdLog.LogD("MinovikManager", "appToForeground loadAd queue = " + queue.size() + " queneList=" + queue.toString());

                    // Observable.timer emits once after the delay, on RxJava's computation
                    // scheduler by default, so loadQueued and each loadAds run off the calling
                    // thread; errors are only logged.
                    Observable.timer(delay, TimeUnit.MILLISECONDS).subscribe(aLong -> {
                        loadQueued(aLong);
                    }, throwable -> {
                        AdLog.LogE("MinovikManager", "appToForeground loadAd error: " + throwable);
                    });
                } else {
                    AdLog.LogD("MinovikManager", "appToForeground loadAd queue = null");
                }
            }

            //Loads up to two queued placements, then schedules the next batch
            private void loadQueued(Long aLong) {
                // Polls at most two ids per tick, and an empty poll returns without rescheduling.
                // Example with five queued: two load at 0 ms, two at 5000 ms, one at 10000 ms,
                // then the next poll finds null and the chain ends. An id whose manager was
                // removed meanwhile is polled and dropped.
                for (int i = 0; i < 2; i++) {
                    String m = queue.poll();
                    if (m == null) {
                        return;
                    }
                    AbstractBidAds manager = getManager(m);
                    if (manager != null) {
                        manager.loadAds();
                    }
                }
                // After a full batch of two it waits 5 s; scheduleLoad then ends the chain itself
                // if the queue is empty, as happens with exactly four ids.
                long delay = 5000L;
                scheduleLoad(delay);
            }
        };
        ActivityTracker.getInstance().addListener(listener);
    }

    //Ad managers keyed by placementId
    public final Map<String, AbstractBidAds> managers = new ConcurrentHashMap<>();

    //placementId
    public final List<String> interstitialIds = new ArrayList<>();
    /**
     * These lists are cleared at the start of each initBidding and refilled by registerPlacement
     * in placement order; they are plain ArrayLists, unlike the concurrent managers map.
     */
    public final List<String> rewardedIds = new ArrayList<>();
    public final List<String> bannerIds = new ArrayList<>();
    public final List<String> nativeIds = new ArrayList<>();
    public final List<String> splashIds = new ArrayList<>();
    public final List<String> rvInterstitialIds = new ArrayList<>();
    public final List<String> mrecIds = new ArrayList<>();

    /**
     * Dispatches on placement.getT(): a known type string creates that type's manager only if none
     * exists for the id, so a repeated configuration keeps the existing manager and its pool,
     * while the id is appended to the type's list either way.
     */
    public final void registerPlacement(Placement placement) {
        String id = placement.getId();
        if (managers == null) {
            AdLog.LogE("MinovikManager", "initManagers: managers == null || managers.containsKey");
            return;
        }

        switch (placement.getT()) {
            case "\u63d2\u5c4f\u5e7f\u544a":
                if (!managers.containsKey(id)) {
                    managers.put(id, new InterstitialManager(placement));
                }
                interstitialIds.add(placement.getId());
                break;

            case "\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a":
                if (!managers.containsKey(id)) {
                    managers.put(id, new RewardedManager(placement));
                }
                rewardedIds.add(placement.getId());
                break;

            case "\u6a2a\u5e45\u5e7f\u544a":
                if (!managers.containsKey(id)) {
                    managers.put(id, new BannerManager(placement));
                }
                bannerIds.add(placement.getId());
                break;

            case "\u539f\u751f\u5e7f\u544a":
                if (!managers.containsKey(id)) {
                    managers.put(id, new NativeAdManager(placement));
                }
                nativeIds.add(placement.getId());
                break;

            case "\u5f00\u5c4f\u5e7f\u544a":
                if (!managers.containsKey(id)) {
                    managers.put(id, new SplashManager(placement));
                }
                splashIds.add(placement.getId());
                break;
            case "\u63d2\u9875\u5f0f\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a":
                if (!managers.containsKey(id)) {
                    managers.put(id, new RvInterstitialManager(placement));
                }
                rvInterstitialIds.add(placement.getId());
                break;
            case "MREC\u5e7f\u544a":
                if (!managers.containsKey(id)) {
                    managers.put(id, new MrecManager(placement));
                }
                mrecIds.add(placement.getId());
                break;
            // An unrecognized type creates no manager and adds to no list, so the caller's
            // getManager finds nothing for that id.
            default:
        }
    }

    /**
     * Returns the cached installState once set, so the check runs once per instance. With no
     * stored time it stores now and returns 1; otherwise it returns 0 when more than 24 h
     * (86,400,000 ms) have passed, else 1. Example: stored 30 h ago gives 0, stored 2 h ago gives
     * 1.
     */
    public int checkInstallAge() {
        if (installState >= 0) {
            return installState;
        }
        // Set to 1 before the check so a first-ever call, which only records the time, counts as a
        // fresh install.
        installState = 1;
        long firstInstallTime = SpUtils.getAdFirstInstall();
        long currentTime = System.currentTimeMillis();
        if (firstInstallTime <= 0) {
            SpUtils.putAdFirstInstall(currentTime);
        } else {
            long time = currentTime - firstInstallTime;
            if (time > 24 * 60 * 60 * 1000) {
                installState = 0;
            }
        }
        return installState;
    }

    /**
     * Null means no manager: returned for a null id or an id that has no registered manager.
     */
    public AbstractBidAds getManager(String placementId) {
        if (placementId == null) {
            return null;
        }
        if (managers == null || !managers.containsKey(placementId)) {
            return null;
        }

        return managers.get(placementId);
    }

    /**
     * Returns true only when the configuration passes every check and all placements are processed
     * without an exception; each false path passes a reason string to initErrorCallback when one
     * is given.
     */
    public boolean initBidding(ServerConfigurations configurations, AdConfigInit.InitErrorCallback initErrorCallback) {
        try {
            if (configurations == null) {
                AdLog.LogE("MinovikManager", "error initBid: configurations = " + configurations);
                if (initErrorCallback != null) {
                    initErrorCallback.onError("configurations is null");
                }
                return false;
            }
            // Besides being non-null, the configuration must carry data and a code of exactly 200.
            if (configurations.getData() == null || configurations.getCode() != 200) {
                AdLog.LogE("MinovikManager", "error initBid:  configurations.getData() = " + configurations.getData() + " configurations.getCode() = " + configurations.getCode());
                if (initErrorCallback != null) {
                    initErrorCallback.onError("data is null: " + (configurations.getData() == null) + ", code = " + configurations.getCode());
                }
                return false;
            }

            // The A/B distribution type is persisted before placements are checked, so it is saved
            // even if the placement list then proves empty.
            AbTestInfo abTestInfo = configurations.getData().getAbTestInfo();
            if (abTestInfo != null) {
                SpUtils.putAdAbTestInfo(abTestInfo.getDistributionType());
            }

            List<Placement> placements = configurations.getData().getPlacementList();
            if (placements == null || placements.isEmpty()) {
                AdLog.LogE("MinovikManager", "error initBid: placements == null");
                if (initErrorCallback != null) {
                    initErrorCallback.onError("placements is null");
                }
                return false;
            }
            // Id lists are rebuilt from scratch on each call while managers are reused; an
            // exception later in the loop leaves these lists partly filled and skips the pruning
            // step.
            interstitialIds.clear();
            rewardedIds.clear();
            bannerIds.clear();
            nativeIds.clear();
            splashIds.clear();
            rvInterstitialIds.clear();
            mrecIds.clear();
            // Collects the ids this configuration keeps; any manager key missing from it is
            // removed afterwards.
            List<String> list = new ArrayList<>();
            for (Placement placement : placements) {
                // These checks run only when bidEnabled is false; a placement skipped here stays
                // out of the keep list, so a manager already registered under its id is pruned
                // below.
                if (!adTypeConfig.bidEnabled) {
                    if (placement == null) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Minovik Exception: placement is null."));
                        continue;
                    } else if (placement.getId() == null) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Minovik Exception: placement.getId() is null."));
                        continue;
                    } else if (placement.getT() == null) {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Minovik Exception: placement.getT() is null."));
                        continue;
                    }
                }
                list.add(placement.getId());
                AdLog.LogD("MinovikManager", "initBid: placement " + placement.toString());
                registerPlacement(placement);

                AbstractBidAds m = getManager(placement.getId());
                if (m != null) {
                    // Every manager, new or reused, gets bidTimeout as its expiry and the
                    // placement's current channel list.
                    m.expiryMillis = bidTimeout;
                    m.onChannels(placement.getChannelList());
                }
            }

            //Remove the deleted ad source
            List<String> removeList = new ArrayList<>();
            // Keys are collected first and removed in a second pass, so the map is not changed
            // while its key set is being walked.
            for (String key : managers.keySet()) {
                if (!list.contains(key)) {
                    removeList.add(key);
                }
            }
            for (String key : removeList) {
                managers.remove(key);
            }
        } catch (Exception e) {
            // Any exception thrown in the try is logged, sent as a request_config_error event and
            // reported through initErrorCallback.
            AdLog.LogE("MinovikManager", "initBid Exception = " + e.getMessage());
            EventTracker.logEvent(MediationUtil.getContext(), "request_config_error", "errorReason", "initBid Exception = " + e.getMessage());
            if (initErrorCallback != null) {
                initErrorCallback.onError("Exception: " + e.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * Sets size and adaptive width on every bidding callback of the placement's banner manager;
     * does nothing when the id has no banner manager.
     */
    public void applyBannerSize(String placementId, AdSize adSize, int adaptiveWidth) {
        BannerManager banner = getBannerManager(placementId);
        if (banner != null) {
            for (BiddingCallback bid : banner.allAds) {
                bid.adSize = adSize;
                bid.adaptiveWidth = adaptiveWidth;
            }
        }
    }

    /**
     * With bidEnabled true, a manager of another type under this id makes the cast throw
     * ClassCastException to the caller; otherwise the exception is recorded to Crashlytics and
     * null is returned. A null result is logged either way, and the typed getters below follow the
     * same pattern.
     */
    public final InterstitialManager getInterstitialManager(String placementId) {
        InterstitialManager result;
        if (adTypeConfig.bidEnabled) {
            result = (InterstitialManager) getManager(placementId);
        } else {
            try {
                result = (InterstitialManager) getManager(placementId);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                result = null;
            }
        }
        if (result == null) {
            AdLog.LogE("MinovikManager", "not interstitial manager object for:  " + placementId);
        }
        return result;
    }

    public final RewardedManager getRewardedManager(String placementId) {
        RewardedManager result;
        if (adTypeConfig.bidEnabled) {
            result = (RewardedManager) getManager(placementId);
        } else {
            try {
                result = (RewardedManager) getManager(placementId);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                result = null;
            }
        }
        if (result == null) {
            AdLog.LogE("MinovikManager", "not rewarded manager object for:  " + placementId);
        }
        return result;
    }

    public final NativeAdManager getNativeManager(String placementId) {
        NativeAdManager result;
        if (adTypeConfig.bidEnabled) {
            result = (NativeAdManager) getManager(placementId);
        } else {
            try {
                result = (NativeAdManager) getManager(placementId);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                result = null;
            }
        }
        if (result == null) {
            AdLog.LogE("MinovikManager", "not native manager object for:  " + placementId);
        }
        return result;
    }

    public final BannerManager getBannerManager(String placementId) {
        BannerManager result;
        if (adTypeConfig.bidEnabled) {
            result = (BannerManager) getManager(placementId);
        } else {
            try {
                result = (BannerManager) getManager(placementId);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                result = null;
            }
        }
        if (result == null) {
            AdLog.LogE("MinovikManager", "not banner manager object for:  " + placementId);
        }
        return result;
    }

    public final SplashManager getSplashManager(String placementId) {
        SplashManager result;
        if (adTypeConfig.bidEnabled) {
            result = (SplashManager) getManager(placementId);
        } else {
            try {
                result = (SplashManager) getManager(placementId);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                result = null;
            }
        }
        if (result == null) {
            AdLog.LogE("MinovikManager", "not splash manager object for:  " + placementId);
        }
        return result;
    }

    public final RvInterstitialManager getRvInterstitialManager(String placementId) {
        RvInterstitialManager result;

        if (adTypeConfig.bidEnabled) {
            result = (RvInterstitialManager) getManager(placementId);
        } else {
            try {
                result = (RvInterstitialManager) getManager(placementId);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                result = null;
            }
        }

        if (result == null) {
            AdLog.LogE("MinovikManager", "not rvInterstitial manager object for:  " + placementId);
        }

        return result;
    }

    public final MrecManager getMrecManager(String placementId) {
        MrecManager result;
        if (adTypeConfig.bidEnabled) {
            result = (MrecManager) getManager(placementId);
        } else {
            try {
                result = (MrecManager) getManager(placementId);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                result = null;
            }
        }
        if (result == null) {
            AdLog.LogE("MinovikManager", "not mrec manager object for:  " + placementId);
        }
        return result;
    }

    /**
     * Returns true only when the placement has a manager whose pool is non-empty and not flagged
     * by isPoolEmpty(); when flagged, loadAds() is started and false is returned for this call.
     */
    public final boolean refreshIfExpired(String placementId) {
        AbstractBidAds m = getManager(placementId);
        if (m != null) {
            if (m.adPool.isEmpty()) {
                return false;
            }
            boolean isPoolExpired = m.isPoolEmpty();
            if (isPoolExpired) {
                m.loadAds();
            }
            return !isPoolExpired;
        } else {
            AdLog.LogD("MinovikManager", "not manager object for:  " + placementId);
            return false;
        }
    }

    /**
     * True only when refreshIfExpired passes and the first splash in the pool has mediationId 8 or
     * 10; every other case, including a missing splash manager, yields false.
     */
    public boolean isNativeSplash(String placementId) {
        if (refreshIfExpired(placementId)) {
            SplashManager m = getSplashManager(placementId);
            if (m != null) {
                CopyOnWriteArrayList adPool = m.adPool;
                if (adPool != null && !adPool.isEmpty()) {
                    AdInstance ad = (SplashInstance) m.adPool.get(0);
                    if (ad != null) {
                        AdLog.LogD("Minovik SpManager", "isNativeSplash getMediationId = " + ad.mediationId);

                        final int mediationId = ad.mediationId;
                        return mediationId == 8 || mediationId == 10;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds the listener to the manager's set, creating the set on first use, and also makes it the
     * single revenueListener, so the latest addition replaces the single listener while the set
     * keeps them all.
     */
    public void addRevenueListener(String placementId, MinovikAdRevenueListener listener) {
        PlacementAdBase m = getManager(placementId);
        if (m != null) {
            if (m.revenueListeners == null) {
                m.revenueListeners = new HashSet<>();
            }
            m.revenueListeners.add(listener);
            m.revenueListener = listener;
            AdLog.LogD("AbstractAds", "addRevenueListenerList " + m.placement.getId() + ", size = " + m.revenueListeners.size());
        } else {
            AdLog.LogD("MinovikManager", "not manager object for:  " + placementId);
        }
    }

    /**
     * Replaces rather than adds: empties the set and keeps only this listener as revenueListener;
     * passing null leaves no single listener.
     */
    public void setRevenueListener(String placementId, MinovikAdRevenueListener listener) {
        PlacementAdBase m = getManager(placementId);
        if (m != null) {
            if (m.revenueListeners != null && m.revenueListeners.size() > 0) {
                m.revenueListeners.clear();
            }
            m.revenueListener = listener;
            AdLog.LogD("AbstractAds", "setRevenueListenerList " + m.placement.getId() + ", revenueListenerList = " + m.revenueListeners + ", revenueListener = " + m.revenueListener);
        } else {
            AdLog.LogD("MinovikManager", "not manager object for:  " + placementId);
        }
    }

    /**
     * Removes from the set, and clears revenueListener only when it is this same instance, so
     * removing an older listener keeps the latest one in place.
     */
    public void removeRevenueListener(String placementId, MinovikAdRevenueListener listener) {
        PlacementAdBase m = getManager(placementId);
        if (m != null) {
            if (m.revenueListeners != null) {
                m.revenueListeners.remove(listener);
                AdLog.LogD("AbstractAds", "removeRevenueListenerList " + m.placement.getId() + ", size = " + m.revenueListeners.size());
            }
            if (m.revenueListener == listener) {
                m.revenueListener = null;
            }
        } else {
            AdLog.LogD("MinovikManager", "not manager object for:  " + placementId);
        }
    }

    /**
     * Applies only to the first registered banner placement; with no banner ids the lookup uses
     * "-1", and unless a manager exists under that id, getBannerManager logs and nothing changes.
     */
    public void updateBannerSize(AdSize adSize, int adaptiveWidth) {
        String placementId = "-1";
        if (bannerIds.size() > 0) {
            placementId = bannerIds.get(0);
        }
        applyBannerSize(placementId, adSize, adaptiveWidth);
    }

    /**
     * Shared switches: bidEnabled true makes initBidding and the typed getters skip their
     * defensive checks, and adTypeLevels stays null until the first foreground reload fills
     * defaults.
     */
    public static class AdTypeConfig implements ManagerTag {
        public boolean bidEnabled = false;
        public boolean sdkInitialized = false;
        public boolean testMode = false;
        public Set<Integer> blockedAdTypes = new HashSet<>();
        //Ad type priority levels
        public Map<CommonConstants.ADTYPE, CommonConstants.ADTYPELEVEL> adTypeLevels;

        /**
         * Returns true for any id not in blockedAdTypes, so an empty set allows every type.
         */
        public boolean isAllowed(int id) {
            return !blockedAdTypes.contains(id);
        }
    }

    //基于竞价信息计算，取得广告收益排序
    public List<MinovikAd> queryMaxRevenueAds(List<String> placementIds) {
        // Returns null for a null or empty id list, and also when no placement has a current ad
        // that canLoad() approves; otherwise returns those ads sorted by getEcpm, highest first,
        // after logging a global_bid_result event for the top two.
        if (placementIds == null || placementIds.isEmpty()) {
            return null;
        }
        List<MinovikAd> dataList = new ArrayList<>();
        for (String placementId : placementIds) {
            AbstractBidAds m = getManager(placementId);
            if (m != null) {
                // Only the pool's current ad is considered per placement; its MinovikAdWrapper is
                // built once and cached on the instance, so repeated queries return the same
                // wrapper object.
                AdInstance currentAd = (AdInstance) m.adPool.currentAd();
                boolean canShow = m.canLoad();
                AdLog.LogD("MinovikManager", "queryPlacementMaxRevenueInfo PlacementId = " + placementId + " canShow = " + canShow + " ad = " + currentAd);
                if (currentAd != null && canShow) {
                    AdLog.LogD("MinovikManager", "queryPlacementMaxRevenueInfo PlacementId = " + placementId + " currentAd price = " + currentAd.bidPrice);
                    if (currentAd.minovikAd == null) {
                        currentAd.minovikAd = new MinovikAdWrapper(currentAd);
                    }
                    dataList.add(currentAd.minovikAd);
                }
            }
        }

        if (dataList.isEmpty()) {
            return null;
        }

        // Sorts descending on getEcpm; Collections.sort is stable, so ads with equal eCPM keep
        // their input order.
        Collections.sort(dataList, (s1, s2) -> {
            if (s2 == null) {
                return 0;
            }
            double result = s2.getEcpm() - s1.getEcpm();
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }
            return 0;
        });

        // Defaults: the winner is the first requested id and the loser the second, or empty when
        // only one id was requested; ranked results override them below.
        String win_id = placementIds.get(0);
        String lose_id = "";
        if (placementIds.size() > 1) {
            lose_id = placementIds.get(1);
        }

        MinovikAd one = null;
        if (dataList.size() > 0) {
            one = dataList.get(0);
        }

        double win_pirce = 0f;
        if (one != null) {
            win_id = one.getPlacement();
            // If the default loser equals the winner, the first requested id becomes the loser.
            // Example: ids [A, B] with only B showable gives win_id B, lose_id A and lose_price 0.
            if (Objects.equals(lose_id, win_id)) {
                lose_id = placementIds.get(0);
            }
            BigDecimal b = BigDecimal.valueOf(one.getRevenue());
            // Revenue, not eCPM, is what gets logged, rounded half-up to six decimals, e.g.
            // 0.00123456789 becomes 0.001235.
            double roundedRevenue = b.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            win_pirce = roundedRevenue;
        }

        MinovikAd two = null;
        if (dataList.size() > 1) {
            two = dataList.get(1);
        }
        double lose_price = 0f;
        // A runner-up's placement replaces the loser id. Example: ids [A, B] with eCPM A 1.2 and B
        // 3.4 sorts to [B, A], giving win_id B and lose_id A.
        if (two != null) {
            lose_id = two.getPlacement();
            BigDecimal b = BigDecimal.valueOf(two.getRevenue());
            double roundedRevenue = b.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            lose_price = roundedRevenue;
        }

        //基于FireBase事件:每局竞价结果

        Bundle bundle = new Bundle();
        // These key strings, including the spelling win_pirce, are the parameter names the
        // global_bid_result event carries; renaming them changes the logged event.
        bundle.putString("win_id", win_id);
        bundle.putDouble("win_pirce", win_pirce);
        bundle.putString("lose_id", lose_id);
        bundle.putDouble("lose_price", lose_price);
        FirebaseAnalytics.getInstance(MediationUtil.getContext()).logEvent("global_bid_result", bundle);
        AdLog.LogD("MinovikManager", "Global bid bundle: " + bundle.toString());

        return dataList;
    }

}
