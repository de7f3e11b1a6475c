/*
 * Manages one ad placement's inventory. distributeChannels turns the server's channels into ad
 * instances ranked by eCPM and files them into concurrent, sequential, bidding and fallback lists,
 * and loadAds hands loading to an AdLoader. Loaded ads live in adPool, whose capacity comes from
 * the placement inventory; every fullness or emptiness check first purges ads past their
 * expireTime. Win and loss prices go back through each instance's sendBidResult, and impressions
 * can be logged to Firebase Analytics with revenue divided by 1000. Listeners are kept in the
 * inherited ListenerHolder, and release destroys pooled ads and stops the loader.
 */
package ad.context;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.AdPlanList;
import com.minovik.sdk.ad.AdPool;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.BiddingChannel;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.EcpmValue;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.server.ecpmObj;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.AdapterUtils;
import com.minovik.sdk.utils.MinovikInternalError;
import com.minovik.sdk.utils.Utils;

import core.PlutusAdWrapper;
import ad.adapter.NamedThreadFactory;
import core.impl.ads.loader.AdLoader;
import app.ad.instance.AdInstance;
import app.ad.format.AdFormat;
import app.mrec.MrecInstance;
import app.ads.banner.BiddingCallback;
import nativead.ExpiryPolicy;
import tracking.EventTracker;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Scheduler;
import splash.SplashInstance;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbstractBidAds<T extends AdInstance> extends PlacementAdBase implements AdEventListener{

    /**
     * Holds loaded ads ready to show; capacity is set from placement.getInventory() in the
     * constructor, and removeExpiredAds purges expired entries before any full or empty check.
     */
    public AdPool<T> adPool = new AdPool<>();

    public BiddingCallback loadCallback;

    public ExpiryPolicy expiryPolicy;

    public SplashInstance adTypeHelper;
    public MrecInstance adFormatHelper;

    /**
     * Every instance built by distributeChannels or addBiddingAd, whichever other list it also
     * lands in; cleared at the start of each distribution.
     */
    public final AdPlanList<T> allAds = new AdPlanList<>();

    public final AdPlanList<T> biddingAds = new AdPlanList<>();

    public final AdPlanList<T> fallbackAds = new AdPlanList<>();

    /**
     * Server eCPM entries whose concurrency equals 1; each of them gets priority 1.
     */
    public final AdPlanList<T> concurrentAds = new AdPlanList<>();

    /**
     * Server eCPM entries with any other concurrency value, in descending eCPM order with
     * priorities 2, 3, 4 and so on.
     */
    public final AdPlanList<T> sequentialAds = new AdPlanList<>();

    /**
     * Load errors per ad instance; ConcurrentHashMap rejects null keys and values.
     */
    public Map<AdInstance, MinovikInternalError> loadErrors = new ConcurrentHashMap<>();

    public boolean isLoading = false;

    public boolean inactive = false;

    /** Banner and native placements refresh the ad they show in place (loadCallback, expiryPolicy). */
    public boolean bannerNativeMode = true;

    /**
     * 55 minutes: 1000 × 60 × 55 = 3,300,000 ms. It is copied into each instance's expireDuration
     * when the instance is built, so a change affects only ads built by later distributions.
     */
    public long expiryMillis = 1000L * 60L * 55L;

    /**
     * Built around this manager; loadAds tells it whether the pool already has ads and starts it,
     * and release stops it.
     */
    public AdLoader<T> adLoader = new AdLoader<>(this);
    public Scheduler scheduler = null;

    /**
     * Distribute the channels from server by priority and add them to all kinds of ad list
     * @param channels ad resources which contain amount of channels from server
     * @param adSupplier factory to create ad
     */
    public void distributeChannels(List<Channel> channels, AdSupplier adSupplier) {
        // All five lists are rebuilt from scratch, so instances from an earlier distribution drop
        // out of them; adPool is not touched here.
        allAds.clear();
        biddingAds.clear();
        fallbackAds.clear();
        concurrentAds.clear();
        sequentialAds.clear();

        final int CHANNEL_LIMITED = 1000;//广告个数不超过1000

        // One entry per (channel index, eCPM entry index) pair, so a channel with several eCPM
        // tiers yields several ads; e.g. channel 0 with 3.0 and 1.0 and channel 1 with 2.0 give
        // (0,0,3.0), (0,1,1.0), (1,0,2.0).
        List<EcpmValue> EcpmList = new ArrayList<>();
        for (int i=0;i<channels.size();i++){
            for (int k=0;k<channels.get(i).getEcpmInfoList().size();k++){
                EcpmList.add(new EcpmValue(i,k,channels.get(i).getEcpmInfoList().get(k).getEcpm()));
            }
        }
        // Highest eCPM first, so the example becomes 3.0, 2.0, 1.0 and priorities below follow
        // that order.
        Collections.sort(EcpmList, new EcpmComparator(this));
        // Caps processing at 1000 entries; e.g. 1,200 sorted entries → only the top 1,000 by eCPM
        // become ads.
        int limit = EcpmList.size() >= CHANNEL_LIMITED ? CHANNEL_LIMITED : EcpmList.size();
        // Sequential priorities start at 2 because concurrent ads take priority 1.
        int priority = 2;
        for (int j = 0; j < limit; j++) {
            Channel res = channels.get(EcpmList.get(j).getX());
            // A null channel maps to id -1 and is skipped by the check below, as is any platform
            // with no registered adapter.
            int channelPartnerId = res != null ? res.getAdPlatformId() : -1;
            CustomAdsAdapter adapter = AdapterUtils.getCustomAdsAdapter(channelPartnerId);
            if (res != null && adapter != null) {
                ecpmObj ecpm = res.getEcpmInfoList().get(EcpmList.get(j).getY());
                AdInstance ad = adSupplier.create();
                // eCPM-list instances are marked bidding = true; instances from addBiddingAd get
                // false.
                ad.bidding = true;
                ad.bidAds = this;
                ad.platformId = res.getAdPlatformId();
                ad.revenue = ecpm.getEcpm();
                ad.ecpm = ecpm.getEcpm();
                ad.unitId = ecpm.getAdUnitId();
                ad.concurrency = ecpm.getIfConcurrency();
                // Splash instances from partner id 10 or 14 are forced to adType 1; every other ad
                // keeps the adType the server sent for this eCPM entry.
                ad.adType = ad instanceof SplashInstance?(channelPartnerId==10||channelPartnerId==14?1:ecpm.getAdType()):ecpm.getAdType();
                ad.appId = res.getPlatformAppId();
                ad.placementId = placement.getId();
                ad.placementType = placement.getT();
                ad.group = placement.getGroupType();
                ad.adapter = adapter;
                ad.expireDuration = expiryMillis;
                // The manager serves as both the instance's manager and its pool.
                ad.manager = ad.pool = this;
                // Worked: sorted eCPMs 3.0 (sequential), 2.0 (concurrent), 1.0 (sequential) get
                // priorities 2, 1 and 3.
                if (ad.concurrency == 1) {
                    ad.priority = 1;
                    concurrentAds.addAd((T) ad);
                } else {
                    ad.priority = priority++;
                    sequentialAds.addAd((T) ad);
                }
                allAds.add((T) ad);
            }
        }

        // The placement's own bidding channels are added after the eCPM entries in this fixed
        // order; any the placement lacks are skipped by addBiddingAd's null check.
        addBiddingAd(placement.getHeliumBidding(), adSupplier, biddingAds, 0,null);

        addBiddingAd(placement.getMintegralBidding(), adSupplier, biddingAds, 0,null);

        addBiddingAd(placement.getMaxBidding(), adSupplier, fallbackAds, 0,null);

        // For the MREC placement type the two channel pairs are built with adType 2 and 1; for
        // every other type with 0, though splash instances still become 1 inside addBiddingAd.
        if(placement.getT().equals("MREC\u5e7f\u544a")){
            addBiddingAd(placement.getInmobiBidding(), adSupplier, biddingAds, 2,null);

            addBiddingAd(placement.getInmobiBiddingNative(), adSupplier, biddingAds, 1,null);

            // The "Bidding" tag is stored on the instance and combined with platformId to build
            // the network name that logImpressionRevenue reports.
            addBiddingAd(placement.getPangleBidding(), adSupplier, fallbackAds, 2,"Bidding");

            addBiddingAd(placement.getPangleBiddingNative(), adSupplier, fallbackAds, 1,"Bidding");
        }else{
            addBiddingAd(placement.getInmobiBidding(), adSupplier, biddingAds, 0,null);

            addBiddingAd(placement.getInmobiBiddingNative(), adSupplier, biddingAds, 0,null);

            addBiddingAd(placement.getPangleBidding(), adSupplier, fallbackAds, 0,"Bidding");

            addBiddingAd(placement.getPangleBiddingNative(), adSupplier, fallbackAds, 0,"Bidding");
        }

    }

    /**
     * Builds one instance from a bidding channel and appends it to ads and to allAds; returns
     * without adding anything when bidding is null or no adapter is registered for its platform.
     * Each such instance gets priority 1, the channel's eCPM as revenue, and adType 1 if it is a
     * splash instance, otherwise the adType argument.
     */
    public final void addBiddingAd(BiddingChannel bidding, AdSupplier adSupplier, AdPlanList ads, int adType, String tag) {
        if (bidding == null) {
            return;
        }
        CustomAdsAdapter customAdsAdapter = AdapterUtils.getCustomAdsAdapter(bidding.getAdPlatformId());
        if (customAdsAdapter != null) {
            AdInstance bannerAd = adSupplier.create();
            bannerAd.tag = tag;
            bannerAd.bidding = false;
            bannerAd.bidAds = this;
            bannerAd.platformId = bidding.getAdPlatformId();
            bannerAd.unitId = bidding.getAdUnitId();
            if(bannerAd instanceof SplashInstance){
                bannerAd.adType = 1;
            }else{
                bannerAd.adType = adType;
            }
            bannerAd.appId = bidding.getAdAppId();
            bannerAd.placementId = placement.getId();
            bannerAd.placementType = placement.getT();
            bannerAd.priority = 1;
            bannerAd.adapter = customAdsAdapter;
            bannerAd.expireDuration = expiryMillis;
            bannerAd.revenue = bidding.getEcpm();
            bannerAd.ecpm = bidding.getEcpm();
            bannerAd.manager = bannerAd.pool = this;
            bannerAd.group = placement.getGroupType();
            ads.addAd(bannerAd);
            allAds.add((T) bannerAd);
        }
    }

    /**
     * Clears loadPending and reports success at once when a non-expired ad is already pooled;
     * isPoolEmpty purges expired ads before that check. The loader is then started unless canStart
     * refuses.
     */
    public void loadAds() {
        loadPending = false;
        final boolean hasAd = !isPoolEmpty();
        if (hasAd) {
            AdLog.LogD("Minovik AbstractBidAds", "loadAds hasAd notifyLoadSuccess PlacementId = " + placement.getId());
            notifyLoadSuccess();
        }
        // Set before canStart and start so the loader knows whether the pool already holds ads.
        adLoader.hasAds = hasAd;
        if (adLoader.canStart()) {
            adLoader.start();
        } else {
            AdLog.LogD("Minovik AbstractBidAds", " already has task PlacementId = " + placement.getId());
        }
    }

    /**
     * Factory returning one new instance per call; distributeChannels and addBiddingAd call it
     * once for every ad they build and cast the result to T.
     */
    public interface AdSupplier<T extends AdInstance> {
        T create();
    }

    /**
     * Logs Ad_Impression_Revenue only while AdFormat.enabled is true. Revenue is divided by 1000
     * and rounded half-up to six decimals, e.g. 2.5 → 0.0025 and 1.2345678 → 0.001235.
     */
    public void logImpressionRevenue(AdInstance adInstance, AdFormat.AdFormatSplash adFormatBase){
        if (AdFormat.enabled) {
            Bundle params = new Bundle();
            params.putDouble("revenue", BigDecimal.valueOf(adInstance.revenue / 1000.0).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue());
            params.putString("adn", AdapterUtils.getMediationName(adInstance.platformId,adInstance.tag));
            params.putString("unitID", adInstance.unitId);
            params.putString("adid", adInstance.placementId);
            params.putString("group", String.valueOf(adInstance.group));
            params.putString("ruletype", String.valueOf(AdConfig.getInstance().getRuleType()));
            params.putString("adFormat", adFormatBase.formatName);
            FirebaseAnalytics.getInstance(MediationUtil.getContext()).logEvent("Ad_Impression_Revenue", params);
            AdLog.LogD("Minovik AbstractBidAds", "Revenue bundle: " + params.toString());
        }
    }

    /**
     * Handles a failed load check in order: log, send a bid loss, destroy the instance, then pass
     * a load-check error to the loader when one exists, so the loss is sent before destroyAd runs.
     */
    public final void handleLoadCheckError(AdInstance adInstance, final String checkError) {
        String checkResult = checkError + ", PlacementId = " + adInstance.placementId + ", UnitID = " + adInstance.unitId + ", Revenue = " + adInstance.revenue;
        AdLog.LogD("Minovik AbstractBidAds", checkResult);
        notifyBidFailed(adInstance);
        adInstance.destroyAd(adInstance.placementId);
        if (adLoader != null) {
            adLoader.reportError(adInstance, AdapterErrorBuilder.buildLoadCheckError(placement.getT(), placement.getT(), checkResult));
        }
    }

    /**
     * Adds the listener to the holder's set, creating the set on first use, and also puts it in
     * the single listener slot, so the most recently added listener holds that slot; null is
     * ignored.
     */
    public void addPlacementListener(AbstractAdListener listener) {
        if (listener == null) {
            return;
        }
        ListenerHolder listenerHolder = this.listenerWrapper;
        final String placementId = placement.getId();
        if (listenerHolder.listeners == null) {
            listenerHolder.listeners = new HashSet<>();
        }
        listenerHolder.listeners.add(listener);
        listenerHolder.listener = listener;
        AdLog.LogD("Minovik ListenerWrapper",
                "addPlacementListener " + placementId + ", size = " + listenerHolder.listeners.size() + ", mAdListener = " + listenerHolder.listener);
    }

    /**
     * Removes the listener from the set and empties the single slot only when it holds this same
     * object; null is ignored.
     */
    public void removePlacementListener(AbstractAdListener listener) {
        if(listener==null){
            return;
        }
        ListenerHolder listenerHolder = this.listenerWrapper;
        final String placementId = placement.getId();
        if (listenerHolder.listeners != null) {
            listenerHolder.listeners.remove(listener);
            AdLog.LogD("Minovik ListenerWrapper",
                    "removePlacementListener " + placementId + ", size = " + listenerHolder.listeners.size());
        }
        if (listenerHolder.listener == listener) {
            listenerHolder.listener = null;
        }
        AdLog.LogD("Minovik ListenerWrapper",
                "removePlacementListener " + placementId + ", mAdListener = " + listenerHolder.listener);
    }

    /**
     * Replaces all listeners: empties the set and the single slot, then stores the new listener in
     * the single slot only, leaving the set empty; null just clears both.
     */
    public void setPlacementListener(AbstractAdListener listener) {
        ListenerHolder listenerHolder = this.listenerWrapper;
        //Clear the listeners list first
        if (listenerHolder.listeners != null && listenerHolder.listeners.size() > 0) {
            listenerHolder.listeners.clear();
        }
        listenerHolder.listener = null;
        //Add new listener
        if (listener == null) {
            return;
        }
        ListenerHolder listenerHolder2 = this.listenerWrapper;
        final String placementId = placement.getId();
        if (listenerHolder2.listeners != null && listenerHolder2.listeners.size() > 0) {
            listenerHolder2.listeners.clear();
        }
        listenerHolder2.listener = listener;
        AdLog.LogD("Minovik ListenerWrapper",
                "setPlacementListener " + placementId + ", mAdListenerList = " + listenerHolder2.listeners + ", mAdListener = " + listenerHolder2.listener);
    }

    /**
     * 通知出价失败
     */
    public void notifyBidFailed(AdInstance adInstance) {
        // The win price sent with a loss is the revenue of the pool's current ad, or "0" when the
        // pool is empty or has no current ad.
        String adReveune = "0";
        if (!adPool.isEmpty() && adPool.currentAd() != null) {
            adReveune = String.valueOf(adPool.currentAd().revenue);
        }
        AdLog.LogD("Minovik AbstractBidAds", "bidFailResult PlacementId = " + adInstance.placementId
                + ", unitId = " + adInstance.unitId + ", winPrice = " + adReveune);
        adInstance.sendBidResult(false, adReveune);
    }

    /**
     * 通知出价成功
     */
    public void notifyBidSuccess(AdInstance adInstance) {
        String adReveune = "0";
        // The reported price is lower than the ad's own revenue. Above 0.05 it drops by a random
        // amount in [0.01, 0.05), e.g. 1.0 → a value in (0.95, 0.99]; above 0.01 up to 0.05 it
        // drops by exactly 0.01, e.g. 0.03 → about 0.02; at 0.01 or below it is sent as "0".
        if (adInstance.revenue > 0.05) {
            double min = 0.01;
            double max = 0.04;
            adReveune = String.valueOf(adInstance.revenue - (min + Math.random() * max));
        } else if (0.01 < adInstance.revenue && adInstance.revenue <= 0.05) {
            adReveune = String.valueOf(adInstance.revenue - 0.01);
        }
        AdLog.LogD("Minovik AbstractBidAds", "bidSuccessResult PlacementId = " + adInstance.placementId
                + ", unitId = " + adInstance.unitId + ", price = " + adReveune);
        adInstance.sendBidResult(true, adReveune);
    }

    /**
     * Caches one wrapper per instance in minovikAd and returns it on later calls; a null instance
     * gets a fresh wrapper each time, and nothing is stored.
     */
    public MinovikAd getMinovikAd(AdInstance adInstance) {
        if (adInstance == null) {
            return new PlutusAdWrapper(adInstance);
        } else if (adInstance.minovikAd == null) {
            adInstance.minovikAd = new PlutusAdWrapper(adInstance);
        }
        return adInstance.minovikAd;
    }

    /**
     * Keeps the stored activity while Utils.isActivityAvailable accepts it; otherwise replaces the
     * weak reference with ActivityTracker's top activity, which is null when no tracked activity
     * is alive.
     */
    public Activity getActivity() {
        if (!Utils.isActivityAvailable(activityRef.get())) {
            Activity activity = ActivityTracker.getInstance().getTopActivity();
            activityRef = new WeakReference<>(activity);
        }
        return activityRef.get();
    }

    public AbstractBidAds(Placement placement) {
        super(placement);
        adPool.setAdCount(placement.getInventory());
    }

    /**
     * Expired ads are purged first so they do not count toward fullness.
     */
    public boolean isPoolFull() {
        removeExpiredAds();
        return adPool.isFull();
    }

    public boolean isPoolEmpty() {
        removeExpiredAds();
        return adPool.isEmpty();
    }

    /**
     * 移除队列中过期的广告
     */
    public void removeExpiredAds() {
        for (T adInstance : adPool) {
            if (adInstance != null) {
                // An ad is expired once its expireTime is at or before elapsedRealtime, a clock
                // that keeps running in deep sleep and ignores wall-clock changes.
                boolean isExpired = (adInstance.expireTime - SystemClock.elapsedRealtime()) <= 0;
                if (isExpired) {
                    EventTracker.track(MediationUtil.getContext(), "expired_ad", "unitId", adInstance.unitId);
                    // The ad leaves the pool before notifyBidFailed, so the win price reported for
                    // it comes from the ads that remain.
                    adPool.remove(adInstance);
                    notifyBidFailed(adInstance);
                    AdLog.LogD("Minovik AbstractBidAds",
                            "Channel " + adInstance.platformId + ": " + adInstance.unitId
                                    + " is expired and remove it from pool, isUseCache: "
                                    + adInstance.useCache
                                    + " PlacementId = " + placement.getId()
                    );
                    AdLog.LogD("Minovik AbstractBidAds", "after checkExpiryTime adpoll size =" + adPool.size() + " PlacementId = " + placement.getId());
                    // Destroyed last, after its ids have been logged.
                    adInstance.destroyAd(placement.getId());
                }
            }
        }
    }

    public abstract void onChannels(List<Channel> channels);

    /**
     * Destroys each pooled ad, empties the pool, sets released and stops the loader; the lists
     * built by distributeChannels are left as they are.
     */
    public void release() {
        for (T ad : adPool) {
            if (ad == null) {
                continue;
            }
            ad.destroyAd(placement.getId());
        }
        adPool.clear();
        released = true;
        adLoader.stop();
    }

    /**
     * Starts a load only when the pool, after expired ads are purged, still has room.
     */
    public void loadIfNeeded() {
        if (!isPoolFull()) {
            loadAds();
        }
    }

    /**
     * Lazily creates one scheduler per manager over a single-thread pool with an unbounded queue,
     * so this placement's load tasks run one at a time in submission order on a thread named
     * Minovik-load- plus the placement id.
     */
    public Scheduler getExecutor() {
        if (scheduler == null) {
            scheduler = Schedulers.from(new ThreadPoolExecutor(1, 1,
                    1, TimeUnit.MINUTES,
                    new LinkedBlockingQueue<>(),
                    new NamedThreadFactory("Minovik-load-" + placement.getId())));
        }
        return scheduler;
    }

    /**
     * The display interval is taken as seconds; e.g. 30 → 30,000 ms.
     */
    public long getDisplayIntervalMillis() {
        return placement.getDisplayInterval() * 1000;
    }

}
