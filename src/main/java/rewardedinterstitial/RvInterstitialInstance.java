/*
 * Connects one network's rewarded interstitial ad to the AdInstance base class. It asks the
 * adapter to init, load and destroy the ad, and passes itself as the RewardedInterstitialCallback.
 * Adapter results then come back into base hooks such as onInitSuccess, onAdLoaded, markLoadFailed
 * and dispatchReady, and into the owning manager's onAd methods. Each callback also updates the
 * shared state field: INIT_FAILED, LOAD_FAILED, or INITIATED again after a show ends, a reward or
 * a destroy.
 */
package rewardedinterstitial;

import app.ad.instance.AdInstance;

import android.app.Activity;
import android.text.TextUtils;

import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.RewardedInterstitialCallback;
import com.minovik.sdk.utils.AdLog;

public class RvInterstitialInstance extends AdInstance implements RewardedInterstitialCallback {

    @Override
    public void initSdk(Activity activity) {
        // With no adapter, nothing is reported: neither onInitSuccess nor onInitFailed fires, and
        // only a log line is written.
        if (adapter == null) {
            AdLog.LogD("RvInterstitialInstance", " initAd failed: mAdapter is null");
            return;
        }
        // Because this instance is the callback, the result arrives at
        // onRewardedInterstitialInitSuccess or onRewardedInterstitialInitFailed.
        adapter.initRewardedInterstitial(activity, buildRequestParams(), this);
    }

    @Override
    public void loadInstance(Activity activity) {

    }

    @Override
    public void showInstance(Activity activity, String placementId) {
        // Goes through the base loadAd. onLoaded reports the current bidPrice and networkName as a
        // loaded ad. onFailed asks the adapter for a fresh load, whose outcome returns through the
        // onRewardedInterstitialLoad callbacks.
        loadAd(activity, placementId, new LoadCallback() {
            @Override
            public void onLoaded() {
                double price = bidPrice;
                String name = networkName;
                AdLog.LogD(
                        "RvInterstitialInstance",
                        " onRewardedInterstitialLoadSuccess: PlacementId = " + RvInterstitialInstance.this.placementId +
                                ", MediationId = " + mediationId + ", price = " + price
                );

                if (price > 0) {
                    bidPrice = price;
                }
                // Reported as header bidding, with the network name read from the field when
                // onLoaded ran.
                onAdLoaded(RvInterstitialInstance.this, true, name, "RewardedInterstitial", true);
            }

            @Override
            public void onFailed() {
                // The adapter must be non-null here, since it is used without the check that
                // initSdk makes.
                adapter.loadRewardedInterstitial(
                        activity,
                        unitId,
                        buildRequestParams(),
                        RvInterstitialInstance.this
                );            }

            @Override
            public boolean isCapped() {
                // This load path never reports the placement as capped.
                return false;
            }
        });
    }

    @Override
    public void showBid(Activity activity, String placementId, ShowListener listener) {

    }

    @Override
    public void onRewardedInterstitialInitFailed(AdapterError adError) {
        AdLog.LogD(
                "RvInterstitialInstance",
                " onRewardedInterstitialInitFailed: " + mediationId + ", error " + adError
        );
        // The state is set before the base class is told, so its hooks see the failed state.
        state = InitState.INIT_FAILED;
        onInitFailed(this,adError);
    }

    @Override
    public void onRewardedInterstitialInitSuccess() {
        state = InitState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void onRewardedInterstitialLoadFailed(AdapterError adError) {
        AdLog.LogD(
                "RvInterstitialInstance",
                " onRewardedInterstitialLoadFailed: PlacementId = " + placementId +
                        ", MediationId = " + mediationId + ", error " + adError
        );
        // A failed load is reported with a latency of 0.
        reportLatency("RewardedInterstitial",0);
        state = InitState.LOAD_FAILED;
        markLoadFailed(this,adError);
    }

    @Override
    public void onRewardedInterstitialLoadSuccess(double price, boolean isHeaderBidding, String networkTag) {
        AdLog.LogD(
                "RvInterstitialInstance",
                " onRewardedInterstitialLoadSuccess: PlacementId = " + placementId +
                        ", MediationId = " + mediationId + ", price = " + price
        );

        // A price of zero or less keeps the earlier bidPrice. For example, price 0 after an
        // earlier 1.5 leaves 1.5.
        if (price > 0) {
            bidPrice = price;
        }
        onAdLoaded(this,isHeaderBidding,networkTag,"RewardedInterstitial",true);
    }

    @Override
    public void onRewardedInterstitialAdBidSuccess(String price) {
        if (!TextUtils.isEmpty(price)) {
            // A null or empty price keeps the old bidPrice, while "1.25" sets it to 1.25. A
            // non-numeric string makes Double.parseDouble throw NumberFormatException before
            // dispatchReady runs.
            bidPrice = Double.parseDouble(price);
        }
        // Readiness is dispatched whether or not a price came with the bid.
        dispatchReady(this);
    }

    @Override
    public void onRewardedInterstitialAdBidFailed(AdapterError error) {
        dispatchFailure(this,error);
    }

    @Override
    public void onRewardedInterstitialAdRewarded() {
        AdLog.LogD(
                "RvInterstitialInstance",
                " onRewardedInterstitialAdRewarded: PlacementId = " + placementId
        );
        // Reward, close, show failure and show success all reset the state to INITIATED before
        // forwarding to the manager, which holds the listener.
        state = InitState.INITIATED;
        manager.onAdRewarded(this);
    }

    @Override
    public void onRewardedInterstitialAdStarted() {}

    @Override
    public void onRewardedInterstitialAdEnded() {}

    @Override
    public void onRewardedInterstitialAdClosed() {
        AdLog.LogD(
                "RvInterstitialInstance",
                "onRewardedInterstitialAdClosed: PlacementId = " + placementId +
                        ", MediationId = " + mediationId
        );
        state = InitState.INITIATED;
        manager.onAdClosed(this);
    }

    @Override
    public void onRewardedInterstitialAdShowFailed(AdapterError adError) {
        AdLog.LogD(
                "RvInterstitialInstance",
                " onRewardedInterstitialAdShowFailed: " + adError.toString()
        );
        state = InitState.INITIATED;
        manager.onAdFailed(this,adError);
    }

    @Override
    public void onRewardedInterstitialAdShowSuccess() {
        AdLog.LogD(
                "RvInterstitialInstance",
                " onRewardedInterstitialAdShowSuccess: " + mediationId
        );
        state = InitState.INITIATED;
        manager.onAdShown(this);
    }

    /**
     * This overload carries no price, so bidPrice keeps whatever value it already had.
     */
    @Override
    public void onRewardedInterstitialLoadSuccess(boolean isHeaderBidding, String networkTag) {
        AdLog.LogD(
                "RvInterstitialInstance",
                " onRewardedInterstitialLoadSuccess: PlacementId = " + placementId +
                        ", MediationId = " + mediationId
        );
        onAdLoaded(this, isHeaderBidding, networkTag, "RewardedInterstitial", true);
    }

    @Override
    public void onRewardedInterstitialAdClicked() {}

    @Override
    public void setPayload(String payload) {
        // Logs the payload as the placement id, then has the adapter destroy the ad for unitId.
        AdLog.LogD("RvInterstitialInstance", "destroyAd PlacementId = " + payload + " UnitID = " + unitId);
        if (adapter != null) {
            adapter.destroyRewardedInterstitial(unitId);
        }
        // The state returns to INITIATED even when there is no adapter to destroy.
        state = InitState.INITIATED;
    }

    @Override
    public void onBidResult(boolean success, String message) {
        // Only writes a log line, and only when isDestroyed is set. The success flag and the
        // message do not change anything.
        if (isDestroyed) {
            AdLog.LogD("RvInterstitialInstance", "bidResult failed : water fall no need bid");
        }
    }
}
