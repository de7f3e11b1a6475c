/*
 * Holds the shared state of one ad-network instance in a placement and drives it through init,
 * load, bid and floor-price requests. Each request checks the adapter and the SHOWING state, then
 * moves its work onto the pool's executor or the io scheduler. Un-initialised instances store a
 * one-shot InitCallback in initCallback, call initSdk, and resume when the subclass reports
 * onInitSuccess or onInitFailed. Results go back to the owning AbstractBidAds (the manager) and
 * its AdLoader. dispatchReady and dispatchFailure pick the bid, parallel or waterfall loader, and
 * onAdLoaded may admit the ad to the placement's pool.
 */
package app.ad.instance;

import ad.context.AbstractBidAds;
import ad.context.AdEventListener;
import ad.context.MinovikManager;
import ad.loader2.AdLoader;
import app.ads.banner.BiddingCallback;
import app.mrec.MrecInstance;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.AdapterUtils;
import com.minovik.sdk.utils.MinovikInternalError;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;

/**
 * Natural order is by bidPrice, highest first, so sorting a list of instances puts the best bid at
 * the front.
 */
public abstract class AdInstance implements Comparable {
    public AdEventListener manager;
    public String appKey;
    public int adType;
    public String placementId;
    public String unitId;
    public String instanceId;
    /**
     * Both prices start at -1 until a value is set; floorPrice is the value sent as "price" in
     * buildRequestParams.
     */
    public double bidPrice = -1;
    public double floorPrice  = -1;
    public int adaptiveWidth;
    public AdSize adSize;
    public int nativeWidth;
    public int nativeHeight;
    public int maxNativeLayout;
    /**
     * 3300 * 1000 ms is 3,300,000 ms, or 55 minutes, added to the elapsed-realtime clock in
     * onAdLoaded.
     */
    public long expireDuration = 3300 * 1000L;
    /**
     * An elapsed-realtime timestamp, not wall-clock time; onAdLoaded rejects the ad once it is at
     * or past this value.
     */
    public long expireTime;
    public InitState state = InitState.NOT_INITIATED;
    /**
     * The same map is filled and returned by every buildRequestParams call, so its keys persist
     * and are overwritten between requests.
     */
    public Map<String, Object> extras = new HashMap<>();
    public int mediationId;
    public com.minovik.sdk.mediation.CustomAdsAdapter adapter;
    public int loadIndex;
    public int waterfallIndex;
    public String networkName;
    public boolean isSuccess;
    public View adView;
    public AbstractBidAds pool;
    public MinovikAd minovikAd;
    // Set by the placement (AbstractBidAds) from its configuration when it creates the instance.
    public AbstractBidAds bidAds;
    public boolean bidding;
    public int platformId;
    public String appId;
    public String placementType;
    public int group;
    public int priority;
    public int concurrency;
    public String tag;
    public double ecpm;
    public double revenue;
    public double price;
    public boolean useCache;
    public boolean isDestroyed;
    public String requestId;
    public long requestTime;
    public InitCallback initCallback;
    /**
     * One reused holder per instance; initAndShow refills its fields before each init, so a later
     * call replaces what an earlier pending init would use.
     */
    public final ShowAfterInitCallback showAfterInit= new ShowAfterInitCallback();
    public int retryCount;
    /**
     * Stored by initForLoad: a successful init shows the instance with the pool's activity (null
     * when no pool), and a failed one goes to markLoadFailed.
     */
    public final InitCallback showInstanceOnInit= new InitCallback(){

        @Override
        public void onSuccess() {
            showInstance(pool != null ? pool.getActivity() : null,null);
        }

        @Override
        public void onError(com.minovik.sdk.utils.Error error) {
            markLoadFailed(AdInstance.this, new AdapterError(error.getCode(), error.getMessage()));
        }
    };
    /**
     * Stored by initForBid: a successful init calls loadInstance, and a failure is routed by
     * dispatchFailure to whichever loader owns this instance.
     */
    public final InitCallback loadInstanceOnInit= new InitCallback(){

        @Override
        public void onSuccess() {
            loadInstance(pool != null ? pool.getActivity() : null);
        }

        @Override
        public void onError(com.minovik.sdk.utils.Error error) {
            dispatchFailure(AdInstance.this, new AdapterError(error.getCode(), error.getMessage()));
        }
    };

    /**
     * Subclasses implement the network-specific steps; initSdk must end in onInitSuccess or
     * onInitFailed for the stored initCallback to run.
     */
    public abstract void loadInstance(Activity activity);
    public abstract void showInstance(Activity activity, @Nullable String tag);
    public abstract void showBid(Activity activity, String payload, ShowListener listener);
    public abstract void onBidResult(boolean win, String message);
    public abstract void initSdk(Activity activity);
    public abstract void setPayload(String payload);

    /** Releases the network's ad of this instance (its setPayload). */
    public void destroyAd(String placementId) {
        setPayload(placementId);
    }

    /** Tells the network whether its bid (price) won (its onBidResult). */
    public void sendBidResult(boolean win, String price) {
        onBidResult(win, price);
    }
    public interface FloorCallback{
        void show(Activity activity, String placement);
        boolean isReady();
    }
    public interface LoadCallback{
        void onLoaded();
        boolean isCapped();
        void onFailed();
    }
    public interface ShowCallback{
        void onShown();
        boolean canShow();
    }
    public interface ShowListener {
        void onResult(AdInstance instance);
    }

    /**
     * The state drives the switches in loadAd, bidAd and setFloorPrice: only NOT_INITIATED and
     * INIT_FAILED trigger an init first.
     */
    public enum InitState {
        NOT_INITIATED, INIT_FAILED, INITIATED, AVAILABLE, NOT_AVAILABLE, CAPPED_PER_SESSION,
        INIT_PENDING, LOAD_PENDING, LOAD_FAILED, CAPPED_PER_DAY, CAPPED, SKIP, SHOWING, BID
    }
    /**
     * Returns quietly with no adapter. In SHOWING with isReady true the request is marked failed;
     * with isReady false it continues and SHOWING reaches the default branch.
     */
    public void setFloorPrice(@Nullable Activity activity, String placement, FloorCallback showCallback) {
        if (adapter == null) {
            AdLog.LogD("BaseInstance", this.getClass().getName() + " bidAd failed: mAdapter is null");
            return;
        }
        if(state == InitState.SHOWING){
            AdLog.LogD("BaseInstance", this.getClass().getName() + " setFloorPrice failed: this AD is showing");
            if (showCallback.isReady()) {
                markLoadFailed(this, AdapterErrorBuilder.buildLoadCheckError(instanceId, String.valueOf(adapter.getAdNetworkId()), "this AD is showing"));
                return;
            }
        }
        // Work runs on the pool's executor when a pool is attached, otherwise on the scheduler
        // from Schedulers.io().
        Scheduler scheduler =  io.reactivex.schedulers.Schedulers.io();
        if(pool!=null){
            scheduler= pool.getExecutor();
        }
        // The emitted Boolean only reaches a logging consumer; the actual work is the init or the
        // show call inside the emitter.
        switch (state) {
            case NOT_INITIATED:
            case INIT_FAILED:
                Observable.<Boolean>create(emitter -> {
                    initAndShow(placement, showCallback, activity, emitter);
                })
                        .subscribeOn(scheduler)
                        .subscribe(this::onFloorInitDone,
                                error-> AdLog.LogD("BaseInstance", "setFloorPrice init Observable failed = " + error.getMessage()));
                break;
            // Every initialised state, including SHOWING and the capped states, calls
            // showCallback.show directly.
            default:
                Observable.<Boolean>create(emitter -> {
                    showCallback.show(activity, placement);
                    emitter.onNext(Boolean.TRUE);
                    emitter.onComplete();
                })
                        .subscribeOn(scheduler)
                        .subscribe(this::onFloorPriceStarted,
                                 error-> AdLog.LogD("BaseInstance", "setFloorPrice failed = " + error.getMessage()));
                break;
        }
    }
    /**
     * Same guards as setFloorPrice, using canShow. Un-initialised instances init with
     * loadInstanceOnInit; any other state calls showCallback.onShown on the scheduler.
     */
    public void bidAd(@Nullable Activity activity, ShowCallback showCallback) {
        if (adapter == null) {
            AdLog.LogD("BaseInstance", this.getClass().getName() + " bidAd failed: mAdapter is null");
            return;
        }
        if(state == InitState.SHOWING){
            AdLog.LogD("BaseInstance", this.getClass().getName() + " bidAd failed: this AD is showing");
            if (showCallback.canShow()) {
                markLoadFailed(this, AdapterErrorBuilder.buildLoadCheckError(instanceId, String.valueOf(adapter.getAdNetworkId()), "this AD is showing"));
                return;
            }
        }
        Scheduler scheduler =  io.reactivex.schedulers.Schedulers.io();
        if(pool!=null){
            scheduler= pool.getExecutor();
        }
        switch (state) {
            case NOT_INITIATED:
            case INIT_FAILED:
                Observable.<Boolean>create(emitter -> {
                    initForBid(activity, emitter);
                })
                        .subscribeOn(scheduler)
                        .subscribe(this::onBidInitStarted,
                                error->AdLog.LogD("BaseInstance", "bidAd init Observable failed = " + error.getMessage()));
                break;
            default:
                Observable.<Boolean>create(emitter -> {
                    showCallback.onShown();
                    emitter.onNext(Boolean.TRUE);
                    emitter.onComplete();
                })
                        .subscribeOn(scheduler)
                        .subscribe(this::onBidStarted,
                                 error->AdLog.LogD("BaseInstance", "bidAd failed = " + error.getMessage()));
                break;
        }
    }

    /**
     * Does nothing when error is null. Otherwise it keeps one error per instance in the manager's
     * loadErrors, replacing an older one, and tells the AdLoader when one is attached. The manager
     * must be an AbstractBidAds or the cast throws.
     */
    public void markLoadFailed(AdInstance instance, @Nullable AdapterError error) {
        AbstractBidAds bidAds = (AbstractBidAds) manager;
        if (error != null) {
            if (bidAds.loadErrors.containsKey(instance)) {
                bidAds.loadErrors.remove(instance);
            }
            bidAds.loadErrors.put(instance, new MinovikInternalError(error.getCode(), error.getMessage(), 0));
            AdLoader adLoader = bidAds.adLoader;
            if (adLoader != null) {
                adLoader.onAdLoadFailed(instance, error);
            }
        }
    }
    /**
     * requestId changes only for a non-empty value, and requestTime is stamped before any early
     * return, so reportLatency measures from this call even when the load is refused.
     */
    public void loadAd(@Nullable Activity activity, String requestId, LoadCallback loadCallback) {
        if (!TextUtils.isEmpty(requestId)) {
            this.requestId = requestId;
        }
        requestTime = System.currentTimeMillis();
        if (adapter == null) {
            AdLog.LogD("BaseInstance", this.getClass().getName() + " loadAd failed: mAdapter is null");
            return;
        }
        // A SHOWING instance is failed only when isCapped returns true; otherwise the switch below
        // sends it to the default branch, which just logs.
        if(state == InitState.SHOWING){
            AdLog.LogD("BaseInstance", this.getClass().getName() + " loadAd failed: this AD is showing");
            if (loadCallback.isCapped()) {
                markLoadFailed(this, AdapterErrorBuilder.buildLoadCheckError(instanceId, String.valueOf(adapter.getAdNetworkId()), "this AD is showing"));
                return;
            }
        }
        // An ad that is already loaded answers synchronously on the caller's thread, with no
        // scheduler hop.
        if(state == InitState.AVAILABLE){
            loadCallback.onLoaded();
            return;
        }
        Scheduler scheduler =  io.reactivex.schedulers.Schedulers.io();
        if(pool!=null){
            scheduler= pool.getExecutor();
        }
        switch (state) {
            case NOT_INITIATED:
            case INIT_FAILED:
                Observable.<Boolean>create(emitter -> {
                    initForLoad(activity, emitter);
                })
                        .subscribeOn(scheduler)
                        .subscribe(this::onLoadInitDone,
                                 error -> AdLog.LogD("BaseInstance", "loadAd initObservable failed = " + error.getMessage()));
                break;
            // INITIATED and LOAD_FAILED call loadCallback.onFailed on the scheduler; pending,
            // capped, SKIP, BID and other states are only logged below.
            case INITIATED:
            case LOAD_FAILED:
                Observable.<Boolean>create(emitter -> {
                    loadCallback.onFailed();
                    emitter.onNext(Boolean.TRUE);
                    emitter.onComplete();
                })
                        .subscribeOn(scheduler)
                        .subscribe(this::onLoadStarted,
                                error-> AdLog.LogD("BaseInstance", "loadAd loadObservable failed = " + error.getMessage()));
                break;
            default:
                AdLog.LogD("BaseInstance", "instance load getMediationState = " + state);
                break;
        }
    }

    /**
     * The holder is filled before it is published under the lock, so onInitSuccess never reads a
     * half-set callback. onNext fires as soon as initSdk returns, not when init finishes.
     */
    public final void initAndShow(String placementId,  FloorCallback showCallback, @Nullable Activity activity, ObservableEmitter<Boolean> emitter) {
        showAfterInit.instance= this;
        showAfterInit.placementId= placementId;
        showAfterInit.showCallback= showCallback;
        synchronized (this) {
            initCallback = showAfterInit;
        }
        initSdk(activity);
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    /**
     * Publishes loadInstanceOnInit before initSdk, so an init that completes synchronously inside
     * initSdk still finds its callback.
     */
    public final void initForBid(@Nullable Activity activity, ObservableEmitter<Boolean> emitter) {
        synchronized (this) {
            initCallback = loadInstanceOnInit;
        }
        initSdk(activity);
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    /**
     * Publishes showInstanceOnInit, so a successful init leads to showInstance rather than
     * loadInstance.
     */
    public final void initForLoad(@Nullable Activity activity, ObservableEmitter<Boolean> emitter) {
        synchronized (this) {
            initCallback = showInstanceOnInit;
        }
        initSdk(activity);
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    /**
     * Logs to Firebase only when requestTime was set and under 60 seconds have passed. For
     * example, with requestTime 2,500 ms ago, "time" is 2500, while a request 61 seconds old is
     * dropped. subType fills "ad_type".
     */
    public void reportLatency(String subType, int status) {
        long time = System.currentTimeMillis() - requestTime;
        if (requestTime > 0 && time < 60000) {
            String adn = AdapterUtils.getMediationName(mediationId, networkName);
            Bundle latencyParams = new Bundle();
            latencyParams.putString("adn", adn);
            latencyParams.putLong("time", time);
            latencyParams.putString("ad_type", subType);
            latencyParams.putString("request_id", requestId);
            latencyParams.putInt("status", status);
            latencyParams.putString("unitID", unitId);
            latencyParams.putString("adid", placementId);
            FirebaseAnalytics.getInstance(MediationUtil.getContext()).logEvent("waterfall_unit_latency", latencyParams);
            AdLog.LogD("BaseInstance", "waterfall unit latency bundle: " + latencyParams.toString());
        }
    }

    private void onLoadInitDone(Boolean isSuccess) {
        AdLog.LogD("BaseInstance", "loadAd init AD,  PlacementId = " + placementId + ", mediationId = " + mediationId);
    }
    private void onLoadStarted(Boolean isSuccess) {
        AdLog.LogD("BaseInstance", "loadAd ,  PlacementId = " + placementId + ", mediationId = " + mediationId);
    }
    private void onFloorInitDone(Boolean isSuccess) {
        AdLog.LogD("BaseInstance", "setFloorPrice start init AD, PlacementId = " + placementId + ", mediationId = " + mediationId );
    }
    private void onFloorPriceStarted(Boolean isSuccess) {
        AdLog.LogD("BaseInstance", "setFloorPrice start, PlacementId = " + placementId + ", mediationId = " + mediationId);
    }
    public final void onBidInitStarted(Boolean isSuccess) {
        AdLog.LogD("BaseInstance", "bidAd start init AD, PlacementId = " + placementId  + ", mediationId = " + mediationId + " floor price = " + floorPrice);

    }

    private void onBidStarted(Boolean isSuccess) {
        AdLog.LogD("BaseInstance", "bidAd start bid AD, PlacementId = " + placementId + ", mediationId = " + mediationId);

    }

    /**
     * Waits until no other thread holds the manager's lock, then takes and clears initCallback
     * under this instance's lock, so each stored callback runs at most once. A second report finds
     * null and does nothing.
     */
    public void onInitSuccess(AdInstance instance) {
        synchronized ((AbstractBidAds) manager) {}
        InitCallback callback;
        synchronized (this) {
            callback = initCallback;
            initCallback = null;
        }
        // The callback runs outside both locks, so it can call back into setFloorPrice,
        // loadInstance or showInstance without holding them.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Same one-shot hand-off as onInitSuccess; the AdapterError code and message are rewrapped as
     * an SDK Error for the callback.
     */
    public void onInitFailed(AdInstance instance, AdapterError error) {
        synchronized ((AbstractBidAds) manager) {}
        InitCallback callback;
        synchronized (this) {
            callback = initCallback;
            initCallback = null;
        }
        if (callback != null) {
            callback.onError(new com.minovik.sdk.utils.Error(error.getCode(), error.getMessage(), 0));
        }
    }

    /**
     * The first list that contains the instance decides the loader, in the order bidding,
     * fallback, concurrent or sequential. An instance in none of them, or a manager without an
     * AdLoader, is ignored.
     */
    public void dispatchReady(AdInstance instance) {
        AdLoader adLoader = ((AbstractBidAds) manager).adLoader;
        if (adLoader != null) {
            if (adLoader.placement.biddingAds.contains(instance)) {
                adLoader.bidLoader.onLoadSuccess(instance);
            } else if (adLoader.placement.fallbackAds.contains(instance)) {
                adLoader.parallelLoader.onLoadSuccess(instance);
            } else if (adLoader.placement.concurrentAds.contains(instance) || adLoader.placement.sequentialAds.contains(instance)) {
                adLoader.waterFallLoader.onLoadSuccess(instance);
            }
        }
    }

    /**
     * Routes a failure with the same list order as dispatchReady; error may be null and is passed
     * through unchanged.
     */
    public void dispatchFailure(AdInstance instance, @Nullable AdapterError error) {
        AdLoader adLoader = ((AbstractBidAds) manager).adLoader;
        if (adLoader != null) {
            if (adLoader.placement.biddingAds.contains(instance)) {
                adLoader.bidLoader.onLoadFailed(instance, error);
            } else if (adLoader.placement.fallbackAds.contains(instance)) {
                adLoader.parallelLoader.onLoadFailed(instance, error);
            } else if (adLoader.placement.concurrentAds.contains(instance) || adLoader.placement.sequentialAds.contains(instance)) {
                adLoader.waterFallLoader.onLoadFailed(instance, error);
            }
        }
    }

    /**
     * A non-null networkName overwrites the stored one. isFromReady false sets a fresh expiry of
     * now plus expireDuration and reports status 1; true keeps the earlier expireTime and reports
     * status 2. initError is sent as the latency "ad_type".
     */
    public void onAdLoaded(AdInstance instance, boolean isFromReady, String networkName, String initError, boolean report) {
        if (networkName != null) {
            this.networkName = networkName;
        }
        isSuccess = isFromReady;
        if (!isSuccess) {
            expireTime = SystemClock.elapsedRealtime() + expireDuration;
        }
        if (report) {
            if (!isSuccess) {
                reportLatency(initError, 1);
            } else {
                reportLatency(initError, 2);
            }
        }
        // The state becomes AVAILABLE before the pool checks, so it stays AVAILABLE even when the
        // ad is rejected below.
        state = InitState.AVAILABLE;
        AbstractBidAds bidAds = (AbstractBidAds) manager;
        // All pool and loader decisions happen under the manager's lock, the same lock
        // onInitSuccess and onInitFailed wait on.
        synchronized (bidAds) {
            if(bidAds.released){
                bidAds.handleLoadCheckError(instance, "This AD is isStopLoading");
                return;
            }
            // In banner/native mode the instance that is the current loadCallback or expiryPolicy
            // returns before joining the pool and before the AdLoader is told.
            if(bidAds.bannerNativeMode &&(instance == bidAds.loadCallback ||instance == bidAds.expiryPolicy)){
                AdLog.LogD("Minovik AbstractBidAds", "This is Banner or Native update, no need add to pool.");
                return ;
            }
            // Auto-update is turned off for a BiddingCallback that is not the current
            // loadCallback, or for any one while the manager is still loading.
            if(instance instanceof BiddingCallback && (instance!=bidAds.loadCallback || bidAds.isLoading)) {
                ((BiddingCallback) instance).setAutoUpdate(bidAds.getActivity(), false);
            }
            // Only an MrecInstance with adType 2 is affected: auto-update stops unless it is the
            // current adFormatHelper and the manager is active.
            if(instance instanceof MrecInstance && instance.adType == 2 && (instance!=bidAds.adFormatHelper || bidAds.inactive)) {
                ((MrecInstance) instance).setAutoUpdate(bidAds.getActivity(), false);
            }
            // For example, expireTime of now plus 3,300,000 ms leaves 3,300,000; a left value of 0
            // or less destroys the ad through handleLoadCheckError.
            long left = instance.expireTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                bidAds.handleLoadCheckError(instance, "This AD is expired and can't add to pool, destroy it.");
                return;
            }
            // An instance already in the pool is not re-added, but the AdLoader below is still
            // notified.
            if (!bidAds.adPool.contains(instance)) {
                if (bidAds.loadErrors.containsKey(instance)) {
                    bidAds.loadErrors.remove(instance);
                }
                // The walk ends on the pool's final element. For example, with that entry at 1.5,
                // a new 1.5 is rejected because the test is strictly greater, while 1.6 is added.
                if(bidAds.isPoolFull()){
                    // a full pool only accepts an ad that outbids its last entry
                    double price = instance.bidPrice;
                    AdInstance last = null;
                    ListIterator iterator = bidAds.adPool.listIterator();
                    while (iterator.hasNext()) {
                        last = (AdInstance) iterator.next();
                    }
                    if(!(price > last.bidPrice)){
                        bidAds.handleLoadCheckError(instance, "add AD to pool fail because the price is too low. And Destroy");
                        return;
                    }
                }
                bidAds.adPool.addAd(instance);
            }
            AdLoader adLoader = bidAds.adLoader;
            if (adLoader != null) {
                adLoader.onAdLoaded(instance);
            }
        }
    }

    /**
     * Returns 1 when the other bid is higher, so with this at 2.0 and the other at 3.0 the other
     * sorts first. Equal prices or a null argument give 0.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        AdInstance other= (AdInstance)o;
        if (other != null) {
            double result = other.bidPrice - this.bidPrice;
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Writes into the shared extras map and returns it. Native size keys are added only when both
     * width and height are non-zero, and maxNativeLayout only when non-zero.
     */
    public Map<String, Object> buildRequestParams() {
        extras.put("AppKey", appKey);
        extras.put("testMode", MinovikManager.getInstance().adTypeConfig.testMode);
        extras.put("pid", unitId);
        extras.put("adType", adType);
        extras.put("price", floorPrice);
        if (nativeWidth != 0 && nativeHeight != 0) {
            extras.put("nativeWidth", nativeWidth);
            extras.put("nativeHeight", nativeHeight);
        }
        if (maxNativeLayout != 0) {
            extras.put("maxNativeLayout", maxNativeLayout);
        }
        if (adSize != null) {
            // An ADAPTIVE size sends adaptiveWidth as "width"; any other size sends its fixed
            // width. Height and description always come from adSize.
            extras.put("width", AdSize.ADAPTIVE.getDescription().equals(adSize.getDescription()) ? adaptiveWidth : adSize.getWidth());
            extras.put("height", adSize.getHeight());
            extras.put("description", adSize.getDescription());
        }
        return extras;
    }

}
