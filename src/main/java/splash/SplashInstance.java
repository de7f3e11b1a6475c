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
 * customAdapter and turns adapter callbacks back into the shared AdInstance flow.
 */
public class SplashInstance extends AdInstance implements SplashAdCallback {
    @Override
    public void onSplashAdLoadSuccess(Object object, boolean finish) {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId);
        if (object != null) {
            view = (View) object;
        }
        handleLoadResult(this, finish, null, "Splash", true);
    }

    @Override
    public void destroyAd(String placementId) {
        AdLog.LogD("SpInstance", "destroyAd PlacementId = " + placementId + " UnitID = " + unitId);
        if (customAdapter == null) {
            AdLog.LogD("SpInstance", "SpInstance destroyAd failed: mAdapter is null");
            return;
        }
        customAdapter.destroySplashAd(unitId);
        // Returns to INITIATED rather than a fresh state, so the unit can be loaded again without
        // another initAd.
        initState = InitState.INITIATED;
    }


    @Override
    public void loadAd(Activity activity, String unitId) {
        loadWithCallback(activity, unitId, new LoadCallback() {
            @Override
            public void startLoad() {
                customAdapter.loadSplashAd(activity, SplashInstance.this.unitId, getSlotKey(), SplashInstance.this);
            }
            @Override
            public void onLoaded() {
                // The four-argument overload passes the already-held view, price and bidId again
                // with isWin fixed to true, so a cached result is reported as a fresh successful
                // load.
                onSplashAdLoadSuccess(view, price, true, bidId);
            }
            @Override
            public boolean isSupported() {
                return true;
            }
        });
    }

    @Override
    public void showAd(Activity activity, String slotKey, ShowListener listener) {
        showWithCallback(activity, slotKey, new FloorCallback() {
            @Override
            public void onFloorReady(Activity activity,String priceFloor) {
                if (customAdapter == null) {
                    AdLog.LogD("SpInstance", "SpInstance showAd failed: mAdapter is null");
                    return;
                }
                // The floor is only passed to the adapter here; the listener reports shown right
                // away, before the adapter's own show success callback gives the impression.
                customAdapter.setSplashFloorPrice(activity, SplashInstance.this.unitId, getSlotKey(), priceFloor);
                // 回调传入的监听器
                if (listener != null) {
                    listener.onShown(SplashInstance.this);
                }
            }
            @Override
            public boolean isSupported() {
                return true;
            }
            });
    }

    @Override
    public void notifyBidResult(boolean isWin, String price) {
        // Waterfall units never bid, so win or loss is not reported to the adapter for them.
        if (waterfall) {
            AdLog.LogD("SpInstance", "bidResult failed : water fall no need bid");
            return;
        }
        if (customAdapter == null) {
            AdLog.LogD("SpInstance", "SpInstance bidResult failed: mAdapter is null");
            return;
        }
        customAdapter.bidSplashResult(unitId, isWin, price);
    }

    @Override
    public void bidAd(Activity activity) {
        bidWithCallback(activity, new ShowCallback() {
            @Override
            public void execute() {
                if (customAdapter == null) {
                    AdLog.LogD("SpInstance", "SpInstance bidAd failed: mAdapter is null");
                    return;
                }
                // Mediation 8 does not bid through the adapter; the known price (or a default) is used
                if (mediationId == 8) {
                    // Fallback bid price when no positive price is stored; a stored price of 0 or
                    // below also falls back to "0.2".
                    String price = "0.2";
                    if (SplashInstance.this.price > 0) {
                        price = String.valueOf(SplashInstance.this.price);
                    }
                    // Completes the bid in place without any adapter round trip, so finishBid runs
                    // during execute().
                    onSplashAdBidSuccess(price);

                } else {
                    customAdapter.bidSplashAd(activity, unitId, getSlotKey(), SplashInstance.this);

                }
            }
            @Override
            public boolean isSupported() {
                return true;
            }
        });
    }

    @Override
    public void initAd(Activity activity) {
        if (customAdapter == null) {
            AdLog.LogD("SpInstance", "SpInstance initAd failed: mAdapter is null");
            return;
        }
        customAdapter.initSplashAd(activity, getSlotKey(), this);
    }

    @Override
    public void onSplashAdLoadSuccess(Object object, double price, boolean isWin, String bidId) {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId + ", price: " + price);
        // A zero or negative reported price keeps the previous price instead of erasing it.
        if (price > 0) {
            this.price = price;
        }
        if (object != null) {
            // The adapter object must be a View; any other non-null type throws ClassCastException
            // here.
            view = (View) object;
        }
        handleLoadResult(this, isWin, bidId, "Splash", true);
    }

    @Override
    public void onSplashAdLoadFailed(AdapterError error) {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdLoadFailed: PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        reportError("Splash", 0);
        // Set before notifyLoadFailed so listeners reacting to the failure already see
        // LOAD_FAILED.
        initState = InitState.LOAD_FAILED;
        notifyLoadFailed(this, error);
    }

    @Override
    public void onSplashAdShowSuccess() {
        adEventListener.onAdImpression(this);
    }

    @Override
    public void onSplashAdShowFailed(AdapterError error) {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdShowFailed: PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + error);
        adEventListener.onAdFailed(this, error);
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
        adEventListener.onAdClosed(this);
    }

    @Override
    public void onSplashAdInitSuccess() {
        // State is set before notifying, for the same reason as on load failure.
        initState = InitState.INITIATED;
        notifyInitSuccess(this);
    }

    @Override
    public void onSplashAdInitFailed(AdapterError error) {
        AdLog.LogD("SpInstance", "SpInstance onSplashAdInitFailed: " + mediationId + " error " + error);
        initState = InitState.INIT_FAILED;
        notifyInitFailed(this, error);
    }

    @Override
    public void onSplashAdBidFailed(AdapterError error) {
        onBidFailed(this, error);
    }

    @Override
    public void onSplashAdBidSuccess(String price) {
        if (!TextUtils.isEmpty(price)) {
            // Empty or null price leaves the stored price as it was; a non-numeric string throws
            // NumberFormatException before finishBid.
            this.price = Double.parseDouble(price);
        }
        finishBid(this);
    }
}
