/*
 * Wraps one mediation adapter unit of the MREC placement and sends each lifecycle step (init, bid,
 * load, floor price, bid result, teardown) to the adapter's native calls or its banner calls,
 * chosen by adType. The adapter reports back through the NativeAdCallback and BannerAdCallback
 * methods here. Those methods update price, adnAdInfo or adView and state, then pass on to
 * base-class hooks such as onAdLoaded, markLoadFailed, dispatchReady and dispatchFailure.
 * pendingShow is set before a banner load that starts from showInstance, and the next banner load
 * success clears it. Impression callbacks go to manager.onAdLoaded2.
 */
package app.mrec;

import app.ad.instance.AdInstance;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.utils.AdLog;

// adType: 1 and 3 are served through the native adapter calls, 2 through the banner adapter calls
public class MrecInstance extends AdInstance implements NativeAdCallback, BannerAdCallback {

    /**
     * Tag given to every AdLog.LogD call in this class.
     */
    private static final String CLASS_TAG = "McInnstance";
    /* for 预加载完成是否需要立即显示*/
    public boolean pendingShow = false;

    // for native type
    public AdnAdInfo adnAdInfo;
    // for banner type
    public Object adView;

    @Override
    public void loadInstance(Activity activity) {
        // The bid request runs inside onShown of the callback given to bidAd, not directly in this
        // method.
        bidAd(activity, new ShowCallback() {
            @Override
            public void onShown() {
                // Returns without reporting a bid outcome from here, so neither dispatchReady nor
                // dispatchFailure is called for this attempt.
                if (adapter == null) {
                    AdLog.LogD(CLASS_TAG, "McInnstance bidAd failed: mAdapter is null");
                    return;
                }

                // Uses MEDIUM_RECTANGLE when no size was configured, before any request params are
                // built.
                if (adSize == null) {
                    adSize = AdSize.MEDIUM_RECTANGLE;
                }

                // An adType other than 1, 2 or 3 matches no case, so nothing is requested.
                switch (adType) {
                    case 1:
                        // mediation 8 does not bid through the adapter, the known price (or "0.2") is used
                        if (mediationId == 8) {
                            // A price of 1.5 becomes "1.5", and onNativeAdBidSuccess parses it
                            // back to 1.5. A price of 0 or less sends "0.2", which then becomes
                            // the stored price.
                            onNativeAdBidSuccess(price > 0 ? String.valueOf(price) : "0.2");
                        } else {
                            adapter.bidNativeAd(activity, unitId, buildRequestParams(), MrecInstance.this);
                        }
                        break;
                    case 2:
                        adapter.bidBannerAd(activity, unitId, buildRequestParams(), MrecInstance.this);
                        break;
                    case 3:
                        // adType 3 never asks the adapter to bid. It uses the same known-price or
                        // "0.2" path as mediation 8.
                        onNativeAdBidSuccess(price > 0 ? String.valueOf(price) : "0.2");
                        break;
                }
            }

            @Override
            public boolean canShow() {
                return true;
            }
        });
    }

    @Override
    public void showInstance(Activity activity, String bid) {
        // In onFailed the adapter is asked for a fresh load. In onLoaded the stored adnAdInfo or
        // adView is replayed through the load-success callbacks with the current price.
        loadAd(activity, bid, new LoadCallback() {
            @Override
            public void onFailed() {
                switch (adType) {
                    case 1:
                    case 3:
                        // Both native types load through loadNativeAd. The result arrives in
                        // onNativeAdLoadSuccess or onNativeAdLoadFailed.
                        adapter.loadNativeAd(activity, unitId, buildRequestParams(), MrecInstance.this);
                        break;
                    case 2:
                        // Must run before loadBannerAd, so the flag is already set even if the
                        // adapter calls back before returning.
                        setPendingShow(MrecInstance.this, true);
                        if (adSize == null) {
                            adSize = AdSize.MEDIUM_RECTANGLE;
                        }
                        adapter.loadBannerAd(activity, unitId, buildRequestParams(), MrecInstance.this);
                        break;
                }
            }

            @Override
            public void onLoaded() {
                switch (adType) {
                    case 1:
                    case 3:
                        // Replays the held native result. The callback ignores a price of 0 or
                        // less and a null adnAdInfo, so the fields keep their values, and native
                        // loads always pass show=true.
                        onNativeAdLoadSuccess(adnAdInfo, price, true, networkName);
                        break;
                    case 2:
                        // Setting the flag first makes onBannerAdLoadSuccess pass show=true and
                        // then reset it.
                        setPendingShow(MrecInstance.this, true);
                        onBannerAdLoadSuccess((View) adView, price, true, networkName);
                        break;
                }
            }

            @Override
            public boolean isCapped() {
                // Always answers true to loadAd.
                return true;
            }
        });
    }

    @Override
    public void initSdk(Activity activity) {
        // Without an adapter, init returns early and state is left as it was.
        if (adapter == null) {
            AdLog.LogD(CLASS_TAG, "McInnstance initAd failed : mAdapter is null");
            return;
        }

        switch (adType) {
            case 1:
            case 3:
                // The outcome arrives through onNativeAdInitSuccess/onNativeAdInitFailed, or the
                // banner versions, which set state.
                adapter.initNativeAd(activity, buildRequestParams(), this);
                break;
            case 2:
                adapter.initBannerAd(activity, buildRequestParams(), this);
                break;
        }
    }

    @Override
    public void setPayload(String mUniqueKey) {
        AdLog.LogD(CLASS_TAG, "destroyAd PlacementId = " + mUniqueKey + " UnitID = " + unitId);
        if (adapter == null) {
            AdLog.LogD(CLASS_TAG, "McInnstance destroyAd failed: mAdapter is null");
            return;
        }

        switch (adType) {
            case 1:
            case 3:
                // destroyNativeAd receives adnAdInfo before it is cleared. Nulling its native ad
                // and view also cuts them off for anyone else holding the same AdnAdInfo.
                adapter.destroyNativeAd(unitId, adnAdInfo);
                if (adnAdInfo != null) {
                    adnAdInfo.setAdnNativeAd(null);
                    adnAdInfo.setView(null);
                    adnAdInfo = null;
                }
                break;
            case 2:
                adapter.destroyBannerAd(unitId);
                adView = null;
                break;
        }
        // Reached for any adType; it is skipped only when adapter is null.
        state = InitState.INITIATED;
    }

    /**
     * Only banner instances (adType 2) that have an adapter act on this; other types ignore it.
     * MrecManager turns it on when it hands out a banner view.
     */
    public void setAutoUpdate(Activity activity, boolean autoUpdate) {
        if (adType == 2 && adapter != null) {
            adapter.setAutoUpdate(activity, unitId, autoUpdate);
        }
    }

    @Override
    public void showBid(Activity activity, String floorPrice, ShowListener listener) {
        // Sends the floor price to the adapter inside FloorCallback.show, then reports this
        // instance to the listener.
        setFloorPrice(activity, floorPrice, new FloorCallback() {

            @Override
            public void show(Activity activity, String floorPrice) {
                if (adapter == null) {
                    AdLog.LogD(CLASS_TAG, "McInnstance setFloorPrice failed: mAdapter is null");
                    return;
                }
                switch (adType) {
                    case 1:
                    case 3:
                        adapter.setNativeFloorPrice(activity, unitId, buildRequestParams(), floorPrice);
                        break;
                    case 2:
                        adapter.setBannerFloorPrice(activity, unitId, buildRequestParams(), floorPrice);
                        break;
                }

                // Reached only after the floor price call. When adapter is null the early return
                // skips the listener entirely.
                if (listener != null) {
                    listener.onResult(MrecInstance.this);
                }
            }

            @Override
            public boolean isReady() {
                return true;
            }
        });
    }

//  Native-----------------------------------------------------------------------------------------------------------------
    @Override
    public void onNativeAdInitSuccess() {
        state = InitState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void onNativeAdInitFailed(AdapterError error) {
        AdLog.LogD(CLASS_TAG, "McInstance onNativeAdInitFailed: " + mediationId + " error " + error);
        state = InitState.INIT_FAILED;
        onInitFailed(this, error);
    }

    @Override
    public void onNativeAdLoadSuccess(AdnAdInfo adnAdInfo, boolean preLoad, String bid) {
        AdLog.LogD(CLASS_TAG, "McInstance onNativeAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId);

        if (adnAdInfo != null) {
            this.adnAdInfo = adnAdInfo;
        }
        onAdLoaded(this, preLoad, bid, "Mrec", true);
    }

    @Override
    public void onNativeAdLoadSuccess(AdnAdInfo adnAdInfo, double price, boolean preLoad, String bid) {
        AdLog.LogD(CLASS_TAG, "McInstance onNativeAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId + ", bid = " + price);
        // A price of 0 or less is ignored so the earlier bid price survives. For example, a load
        // reporting 0 keeps the 0.2 set by a fallback bid.
        if (price > 0) {
            this.price = price;
        }
        if (adnAdInfo != null) {
            this.adnAdInfo = adnAdInfo;
        }
        onAdLoaded(this, preLoad, bid, "Mrec", true);
    }

    @Override
    public void onNativeAdLoadFailed(AdapterError error) {
        AdLog.LogD(CLASS_TAG, "McInstance onNativeAdLoadFailed: PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        // Latency is reported as 0 before state moves to LOAD_FAILED and the error is recorded.
        reportLatency("Mrec", 0);
        state = InitState.LOAD_FAILED;
        markLoadFailed(this, error);
    }

    @Override
    public void onNativeAdBidSuccess(String bid) {
        // A null or empty bid leaves price unchanged. A non-numeric string makes parseDouble throw
        // NumberFormatException before dispatchReady runs.
        if (!TextUtils.isEmpty(bid)) {
            this.price = Double.parseDouble(bid);
        }
        dispatchReady(this);
    }

    @Override
    public void onNativeAdBidFailed(AdapterError error) {
        dispatchFailure(this, error);
    }

    @Override
    public void onNativeAdImpression() {
        AdLog.LogD(CLASS_TAG, "McInstance onNativeAdImpression: " + mediationId);
        // Impressions go to manager.onAdLoaded2, which logs revenue, notifies the listener and
        // dispatches revenue.
        manager.onAdLoaded2(this);
    }

    @Override
    public void onNativeAdAdClicked() {
        AdLog.LogD(CLASS_TAG, "McInstance onNativeAdAdClicked: " + mediationId);
    }

//  Banner--------------------------------------------------------------------------------------------------------------
    @Override
    public void onBannerAdInitSuccess() {
        state = InitState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void onBannerAdInitFailed(AdapterError error) {
        AdLog.LogD(CLASS_TAG, "McInnstance onBannerAdInitFailed: " + mediationId + " error " + error);
        state = InitState.INIT_FAILED;
        onInitFailed(this, error);
    }

    @Override
    public void onBannerAdLoadSuccess(View adView, boolean preLoad, String bid) {
        AdLog.LogD(CLASS_TAG, "McInnstance onBannerAdLoadSuccess: " + "PlacementId = " + placementId + ", MediationId = " + mediationId);

        if (adView != null) {
            this.adView = adView;
        }

        // The show flag is one-shot. After showInstance sets pendingShow, the first success passes
        // true and clears it, and a later refresh success passes false.
        boolean show = false;
        if (pendingShow) {
            pendingShow = false;
            show = true;
        }
        onAdLoaded(this, preLoad, bid, "Mrec", show);
    }

    @Override
    public void onBannerAdLoadSuccess(View adView, double price, boolean preLoad, String bid) {
        AdLog.LogD(CLASS_TAG, "McInnstance onBannerAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId + ", price: " + price);

        // Same rule as the native path: a price of 0 or less keeps the stored price.
        if (price > 0) {
            this.price = price;
        }

        if (adView != null) {
            this.adView = adView;
        }

        boolean show = false;
        if (pendingShow) {
            pendingShow = false;
            show = true;
        }

        onAdLoaded(this, preLoad, bid, "Mrec", show);
    }

    @Override
    public void onBannerAdLoadFailed(AdapterError error) {
        AdLog.LogD(CLASS_TAG, "McInnstance onBannerAdLoadFailed: " + "PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        reportLatency("Mrec", 0);
        state = InitState.LOAD_FAILED;
        markLoadFailed(this, error);
    }

    @Override
    public void onBannerAdBidSuccess(String bid) {
        if (!TextUtils.isEmpty(bid)) {
            this.price = Double.parseDouble(bid);
        }
        dispatchReady(this);
    }

    @Override
    public void onBannerAdBidFailed(AdapterError error) {
        dispatchFailure(this, error);
    }

    @Override
    public void onBannerAdImpression() {
        AdLog.LogD(CLASS_TAG, "McInnstance onBannerAdImpression: " + mediationId);
        manager.onAdLoaded2(this);
    }

    @Override
    public void onBannerAdImpression(double price, String network) {
        AdLog.LogD(CLASS_TAG, "McInnstance onBannerAdImpression: " + mediationId + ", networkName: " + network + ", price: " + price);
        // A null network keeps the previous networkName. A price of 0 or less keeps the previous
        // price, so the manager sees the latest known values.
        if (network != null) {
            this.networkName = network;
        }

        if (price > 0) {
            this.price = price;
        }

        manager.onAdLoaded2(this);
    }

    @Override
    public void onBannerAdAdClicked() {
    }

    @Override
    public void onBidResult(boolean success, String bid) {
        if (isDestroyed) {
            AdLog.LogD(CLASS_TAG, "bidResult failed : water fall no need bid");
            return;
        }

        if (adapter == null) {
            AdLog.LogD(CLASS_TAG, "McInnstance bidResult failed : mAdapter is null");
            return;
        }

        switch (adType) {
            case 1:
            case 3:
                adapter.bidNativeResult(unitId, success, bid);
                break;
            case 2:
                adapter.bidBannerResult(unitId, success, bid);
                break;
        }
    }

    /**
     * Sets the flag on the given instance and returns the value that was set.
     */
    public static boolean setPendingShow(MrecInstance instance, boolean pendingShow) {
        instance.pendingShow = pendingShow;
        return pendingShow;
    }

}
