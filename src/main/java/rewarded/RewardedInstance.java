/*
 * Connects one rewarded-video adapter to the shared AdInstance flow. initSdk registers this object
 * as the adapter's callback. The init, load and bid callbacks then update state and bidPrice and
 * report through AdInstance methods. The display, reward and close callbacks reset state to
 * INITIATED and forward to the manager. loadInstance and showBid do nothing, and loading starts
 * from showInstance.
 */
package rewarded;

import app.ad.instance.AdInstance;

import android.app.Activity;
import android.text.TextUtils;

import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.RewardedVideoCallback;
import com.minovik.sdk.utils.AdLog;

/**
 * Rewarded-video ad instance: adapter callbacks go into the AdInstance load and bid flow, display
 * and reward events on to the manager (as RvInterstitialInstance does for its format).
 */
public class RewardedInstance extends AdInstance implements RewardedVideoCallback {

    @Override
    public void initSdk(Activity activity) {
        // Without an adapter no init is requested, so no init callback arrives and state keeps its
        // current value.
        if (adapter == null) {
            AdLog.LogD("RewardedInstance", " initAd failed: mAdapter is null");
            return;
        }
        adapter.initRewardedVideo(activity, buildRequestParams(), this);
    }

    @Override
    public void loadInstance(Activity activity) {
    }

    @Override
    public void showInstance(Activity activity, String placementId) {
        // A load goes through loadAd first: on success the instance is marked loaded at once. On
        // failure the adapter is asked to load a rewarded video itself, and that result comes back
        // through the onRewardedVideoLoadSuccess and onRewardedVideoLoadFailed callbacks below.
        loadAd(activity, placementId, new LoadCallback() {
            @Override
            public void onLoaded() {
                onAdLoaded(RewardedInstance.this, true, networkName, "RewardedVideo", true);
            }

            @Override
            public void onFailed() {
                adapter.loadRewardedVideo(activity, unitId, buildRequestParams(), RewardedInstance.this);
            }

            @Override
            public boolean isCapped() {
                return false;
            }
        });
    }

    @Override
    public void showBid(Activity activity, String placementId, ShowListener listener) {
    }

    @Override
    public void onRewardedVideoInitSuccess() {
        state = InitState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void onRewardedVideoInitFailed(AdapterError error) {
        state = InitState.INIT_FAILED;
        onInitFailed(this, error);
    }

    @Override
    public void onRewardedVideoLoadSuccess(boolean reserve, String markup) {
        onAdLoaded(this, reserve, markup, "RewardedVideo", true);
    }

    @Override
    public void onRewardedVideoLoadSuccess(double price, boolean reserve, String markup) {
        // A price of 0 or below keeps the bidPrice already set, so a callback with price 0.0 does
        // not erase an earlier bid.
        if (price > 0) {
            bidPrice = price;
        }
        onAdLoaded(this, reserve, markup, "RewardedVideo", true);
    }

    @Override
    public void onRewardedVideoLoadFailed(AdapterError error) {
        // Latency is reported with 0, then the state becomes LOAD_FAILED before the failure is
        // passed on.
        reportLatency("RewardedVideo", 0);
        state = InitState.LOAD_FAILED;
        markLoadFailed(this, error);
    }

    @Override
    public void onRewardedVideoBidSuccess(String price) {
        // A null or empty price keeps the old bidPrice. Double.parseDouble throws
        // NumberFormatException for text that is not a number, and then dispatchReady is not
        // reached.
        if (!TextUtils.isEmpty(price)) {
            bidPrice = Double.parseDouble(price);
        }
        dispatchReady(this);
    }

    @Override
    public void onRewardedVideoBidFailed(AdapterError error) {
        dispatchFailure(this, error);
    }

    @Override
    public void onRewardedVideoAdShowSuccess() {
        // Each display-side event (shown, show failed, rewarded, closed) puts state back to
        // INITIATED before the manager is told.
        state = InitState.INITIATED;
        manager.onAdShown(this);
    }

    @Override
    public void onRewardedVideoAdShowFailed(AdapterError error) {
        state = InitState.INITIATED;
        manager.onAdFailed(this, error);
    }

    @Override
    public void onRewardedVideoAdRewarded() {
        state = InitState.INITIATED;
        manager.onAdRewarded(this);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        state = InitState.INITIATED;
        manager.onAdClosed(this);
    }

    /**
     * The payload itself is not stored: the adapter's rewarded video for unitId is destroyed and
     * the state returns to INITIATED.
     */
    @Override
    public void setPayload(String payload) {
        if (adapter != null) {
            adapter.destroyRewardedVideo(unitId);
        }
        state = InitState.INITIATED;
    }

    @Override
    public void onBidResult(boolean success, String message) {
    }
}
