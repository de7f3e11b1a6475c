/*
 * Connects a mediation network adapter to the shared ad-instance base class for interstitial ads.
 * Outbound methods forward init, bid, floor-price, load and destroy requests to the inherited
 * adapter field and pass this object as the callback. The callback methods then update the shared
 * state field and report to base-class hooks or to the manager. The init, bid, floor-price and
 * bid-result paths log and return early when adapter is null. The show, close and show-failure
 * callbacks reset state to INITIATED so the instance can be used again.
 */
package interstitial;

import app.ad.instance.AdInstance;

import android.app.Activity;
import android.text.TextUtils;

import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.InterstitialAdCallback;
import com.minovik.sdk.utils.AdLog;

/**
 * 插屏广告适配器类，继承自AdInstance，用于处理插屏广告的加载、初始化和展示
 */
public class InterstitialAdapter extends AdInstance implements InterstitialAdCallback {

    private static final String TAG = "IsInstance";

    @Override
    public void initSdk(Activity activity) {
        if (adapter == null) {
            AdLog.LogD(TAG, "IsInstance init failed: mAdapter is null");
            return;
        }

        // The result arrives later through onInterstitialAdInitSuccess or
        // onInterstitialAdInitFailed, because this object is registered as the callback.
        adapter.initInterstitialAd(activity, buildRequestParams(), this);
    }

    @Override
    public void loadInstance(Activity activity) {

        // The network bid is issued only when the base class calls onShown on this callback.
        // canShow always answers false.
        bidAd(activity, new ShowCallback() {
            @Override
            public void onShown() {
                if (adapter == null) {
                    AdLog.LogD(TAG, "IsInstance bidAd failed: mAdapter is null");
                    return;
                }
                // InterstitialAdapter.this is needed because a plain this would be the anonymous
                // callback. The bid outcome returns through onInterstitialBidSuccess or
                // onInterstitialBidFailed.
                adapter.bidInterstitialAd(activity, unitId, buildRequestParams(), InterstitialAdapter.this);
            }

            @Override
            public boolean canShow() {
                return false;
            }
        });
    }

    /**
     * 覆盖方法：加载插屏广告
     *
     * @param activity Activity对象，用于广告加载时的上下文
     */
    @Override
    public void showInstance(Activity activity, String poolToken) {
        // When the base class reports onFailed, a real network load is requested. onLoaded reports
        // success at once with the current price.
        loadAd(activity, poolToken, new LoadCallback() {
            @Override
            public boolean isCapped() {
                return false;
            }

            @Override
            public void onFailed() {
                adapter.loadInterstitialAd(activity, unitId, buildRequestParams(), InterstitialAdapter.this);
            }

            @Override
            public void onLoaded() {
                // networkName is passed in the markup position, and the load is always marked
                // valid.
                onInterstitialAdLoadSuccess(price, true, networkName);
            }
        });

    }





    @Override
    public void showBid(Activity activity, String price, ShowListener listener) {
        setFloorPrice(activity, price, new FloorCallback() {
            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void show(Activity activity, String price) {
                if (adapter == null) {
                    AdLog.LogD(TAG, "IsInstance setFloorPrice failed: mAdapter is null");
                    return;
                }
                // The listener is told only after the floor price reaches the network. It is never
                // told when adapter is null.
                adapter.setInterstitialFloorPrice(activity, unitId, buildRequestParams(), price);
                if (listener != null) {
                    listener.onResult(InterstitialAdapter.this);
                }
            }
        });
    }


    /**
     * Win or loss is forwarded to the network unless isDestroyed is set or there is no adapter.
     */
    @Override
    public void onBidResult(boolean isWin, String price) {
        //瀑布流模式不需要bidResult
        if (isDestroyed) {
            AdLog.LogD(TAG, "bidResult failed : water fall no need bid");
            return;
        }

        if (adapter == null) {
            AdLog.LogD(TAG, "IsInstance bidResult failed: mAdapter is null");
            return;
        }
        adapter.bidInterstitialResult(unitId, isWin, price);
    }


    // 以下方法为广告加载和展示的回调处理，包括加载成功、加载失败、展示成功、展示失败等事件处理
    @Override
    public void onInterstitialAdLoadSuccess(double price, boolean valid, String markup) {
        AdLog.LogD(TAG, "IsInstance onInterstitialAdLoadSuccess: " +
                "PlacementId = " + placementId
                + ", MediationId = " + mediationId
                + ", price = " + price);
        // A non-positive load price keeps the earlier price. For example, a bid sets 2.5 and the
        // load reports 0.0, so price stays 2.5.
        if (price > 0.0) {
            this.price = price;
        }
        onAdLoaded(this, valid,  markup,"Interstitial", true);
    }


    /**
     * This overload leaves price untouched and passes reserve as the validity flag.
     */
    @Override
    public void onInterstitialAdLoadSuccess(boolean reserve, String markup) {
        AdLog.LogD(TAG, "IsInstance onInterstitialAdLoadSuccess: " +
                "PlacementId = " + placementId
                + ", MediationId = " + mediationId);

        onAdLoaded(this, reserve,  markup,"Interstitial", true);
    }

    @Override
    public void onInterstitialAdLoadFailed(AdapterError error) {
        AdLog.LogD(TAG, "IsInstance onInterstitialAdLoadFailed: " +
                "PlacementId = " + placementId
                + "MediationId = " + mediationId
                + ", error " + error.toString());
        // Latency is reported as 0 and state is marked failed before the base class is told of the
        // failure.
        reportLatency("Interstitial", 0);
        state = InitState.LOAD_FAILED;
        markLoadFailed(this,error);

    }

    @Override
    public void onInterstitialAdInitSuccess() {
        // State is set before onInitSuccess so the base class already sees the instance as
        // initialized.
        state = InitState.INITIATED;
        onInitSuccess(this);
    }

    @Override
    public void onInterstitialAdInitFailed(AdapterError error) {
        AdLog.LogD(TAG, "IsInstance onInterstitialAdInitFailed: " +
                mediationId + ", error " + error);
        state = InitState.INIT_FAILED;
        onInitFailed(this,error);
    }

    @Override
    public void onInterstitialAdShowSuccess() {
        state = InitState.INITIATED;
        // The manager logs impression revenue and notifies the app that the ad was displayed.
        manager.onAdLoaded2(this);
    }

    @Override
    public void onInterstitialAdShowFailed(AdapterError error) {
        state = InitState.INITIATED;
        manager.onAdFailed(this, error);
    }

    /**
     * Clicks are ignored.
     */
    @Override
    public void onInterstitialAdClicked() {
    }

    @Override
    public void onInterstitialAdClosed() {
        AdLog.LogD(TAG, "IsInstance onInterstitialAdClosed");
        state = InitState.INITIATED;
        // The manager notifies the app and schedules a reload three seconds later.
        manager.onAdClosed(this);
    }

    @Override
    public void onInterstitialBidSuccess(String price) {
        if (!TextUtils.isEmpty(price)) {
            // A null or empty price leaves the old value. Text that is not a number makes
            // Double.parseDouble throw before dispatchReady runs.
            this.price = Double.parseDouble(price);
        }
        dispatchReady(this);
    }

    @Override
    public void onInterstitialBidFailed(AdapterError error) {
       dispatchFailure(this,error);
    }

    @Override
    public void setPayload(String source) {
        // source is only logged. The network ad for unitId is destroyed, and state is reset even
        // when adapter is null.
        AdLog.LogD(TAG, "destroyAd PlacementId = " + source
                + " UnitID = " + unitId);
        if (adapter != null) {
            adapter.destroyInterstitialAd(unitId);
        }

        state = InitState.INITIATED;
    }
}
