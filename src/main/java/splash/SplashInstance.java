/*
 * Bridges one splash ad unit between a mediation adapter and the shared ad-instance flow. Outgoing
 * methods check that an adapter is present, then call its splash init, bid, floor-price, load,
 * bid-result and destroy operations. The SplashAdCallback methods receive the adapter's answers,
 * update state, price and adView, and hand off to base-class hooks or to the manager. Init results
 * set state to INITIATED or INIT_FAILED, and a load failure sets LOAD_FAILED. The price field is
 * written by both the bid and load callbacks and is read when mediation 8 skips adapter bidding.
 */
package splash;

import app.ad.instance.AdInstance;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.SplashAdCallback;
import com.minovik.sdk.utils.AdLog;

/**
 * Adapter-facing side of one splash ad unit: forwards init, bid, load, show and destroy to
 * adapter and turns adapter callbacks back into the shared AdInstance flow.
 */
public class SplashInstance extends AdInstance implements SplashAdCallback {
    /**
     * Load result without a price: keeps the earlier adView when the adapter passes null, passes
     * finish as the second onAdLoaded argument and reports no bid id.
     */
    @Override
    public void onSplashAdLoadSuccess(Object object, boolean finish) {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId);
        if (object != null) {
            // The adapter must deliver a View here, because any other non-null object makes this
            // cast throw ClassCastException.
            adView = (View) object;
        }
        onAdLoaded(this, finish, null, "Splash", true);
    }

    /**
     * Tears down the adapter's splash ad for this instance's own unitId (the placementId parameter
     * is only logged) and returns state to INITIATED, the same state a successful init sets.
     */
    @Override
    public void setPayload(String placementId) {
        AdLog.LogD("SpInstance", "destroyAd PlacementId = " + placementId + " UnitID = " + unitId);
        if (adapter == null) {
            AdLog.LogD("SpInstance", "SpInstance destroyAd failed: mAdapter is null");
            return;
        }
        adapter.destroySplashAd(unitId);
        state = InitState.INITIATED;
    }


    @Override
    public void showInstance(Activity activity, String unitId) {
        // The unitId parameter goes to loadAd, but the adapter fallback in onFailed uses this
        // instance's own unitId field.
        loadAd(activity, unitId, new LoadCallback() {
            @Override
            public void onFailed() {
                adapter.loadSplashAd(activity, SplashInstance.this.unitId, buildRequestParams(), SplashInstance.this);
            }
            @Override
            public void onLoaded() {
                // Replays a success with the current adView and price, passing true as isWin and
                // networkName in the bid-id position.
                onSplashAdLoadSuccess(adView, price, true, networkName);
            }
            @Override
            public boolean isCapped() {
                return true;
            }
        });
    }

    @Override
    public void showBid(Activity activity, String slotKey, ShowListener listener) {
        // The floor price arrives through FloorCallback.show; the listener is notified only after
        // the adapter has been given that floor, and not at all when the adapter is missing.
        setFloorPrice(activity, slotKey, new FloorCallback() {
            @Override
            public void show(Activity activity,String priceFloor) {
                if (adapter == null) {
                    AdLog.LogD("SpInstance", "SpInstance showAd failed: mAdapter is null");
                    return;
                }
                adapter.setSplashFloorPrice(activity, SplashInstance.this.unitId, buildRequestParams(), priceFloor);
                // 回调传入的监听器
                if (listener != null) {
                    listener.onResult(SplashInstance.this);
                }
            }
            @Override
            public boolean isReady() {
                return true;
            }
            });
    }

    @Override
    public void onBidResult(boolean isWin, String price) {
        // Once destroyed, the bid outcome is dropped instead of being forwarded to the adapter.
        if (isDestroyed) {
            AdLog.LogD("SpInstance", "bidResult failed : water fall no need bid");
            return;
        }
        if (adapter == null) {
            AdLog.LogD("SpInstance", "SpInstance bidResult failed: mAdapter is null");
            return;
        }
        adapter.bidSplashResult(unitId, isWin, price);
    }

    @Override
    public void loadInstance(Activity activity) {
        // Bidding starts from ShowCallback.onShown, and its outcome returns through
        // onSplashAdBidSuccess or onSplashAdBidFailed.
        bidAd(activity, new ShowCallback() {
            @Override
            public void onShown() {
                if (adapter == null) {
                    AdLog.LogD("SpInstance", "SpInstance bidAd failed: mAdapter is null");
                    return;
                }
                // Mediation 8 does not bid through the adapter; the known price (or a default) is used
                if (mediationId == 8) {
                    // Example: with price 0 the bid success reports "0.2"; with price 1.5 it
                    // reports "1.5", which onSplashAdBidSuccess parses back into the same field.
                    String price = "0.2";
                    if (SplashInstance.this.price > 0) {
                        price = String.valueOf(SplashInstance.this.price);
                    }
                    onSplashAdBidSuccess(price);

                } else {
                    adapter.bidSplashAd(activity, unitId, buildRequestParams(), SplashInstance.this);

                }
            }
            @Override
            public boolean canShow() {
                return true;
            }
        });
    }

    @Override
    public void initSdk(Activity activity) {
        if (adapter == null) {
            AdLog.LogD("SpInstance", "SpInstance initAd failed: mAdapter is null");
            return;
        }
        // Passing this as the callback makes the adapter answer through onSplashAdInitSuccess or
        // onSplashAdInitFailed.
        adapter.initSplashAd(activity, buildRequestParams(), this);
    }

    @Override
    public void onSplashAdLoadSuccess(Object object, double price, boolean isWin, String bidId) {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId + ", price: " + price);
        // A non-positive price keeps the earlier bid price, so a 0 from the load leaves a bid
        // price of 1.2 in place.
        if (price > 0) {
            this.price = price;
        }
        if (object != null) {
            adView = (View) object;
        }
        onAdLoaded(this, isWin, bidId, "Splash", true);
    }

    @Override
    public void onSplashAdLoadFailed(AdapterError error) {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdLoadFailed: PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        // On failure, latency is reported as 0 before state becomes LOAD_FAILED and the failure
        // goes to the base class.
        reportLatency("Splash", 0);
        state = InitState.LOAD_FAILED;
        markLoadFailed(this, error);
    }

    @Override
    public void onSplashAdShowSuccess() {
        // Show success is routed to manager.onAdLoaded2, which is where the impression and revenue
        // are recorded.
        manager.onAdLoaded2(this);
    }

    @Override
    public void onSplashAdShowFailed(AdapterError error) {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdShowFailed: PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        manager.onAdFailed(this, error);
    }

    @Override
    public void onSplashAdAdClicked() {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdAdClicked.");
    }

    @Override
    public void onSplashAdTick(long tick) {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdTick.");
    }

    @Override
    public void onSplashAdDismissed() {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdDismissed: PlacementId = " + placementId);
        manager.onAdClosed(this);
    }

    @Override
    public void onSplashAdInitSuccess() {
        // State is set before onInitSuccess, so anything run from that hook already sees
        // INITIATED.
        state = InitState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void onSplashAdInitFailed(AdapterError error) {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdInitFailed: " + mediationId + " error " + error);
        state = InitState.INIT_FAILED;
        onInitFailed(this, error);
    }

    @Override
    public void onSplashAdBidFailed(AdapterError error) {
        dispatchFailure(this, error);
    }

    @Override
    public void onSplashAdBidSuccess(String price) {
        // A null or empty price keeps the previous value; a non-numeric string makes parseDouble
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(price)) {
            this.price = Double.parseDouble(price);
        }
        dispatchReady(this);
    }
}
