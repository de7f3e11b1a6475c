/*
 * A per-network banner ad that forwards requests to its adapter under unitId and receives the
 * adapter's callbacks. Loading starts in one of two ways. loadInstance bids through
 * adapter.bidBannerAd. showInstance sets isWaitingForLoad and falls back to adapter.loadBannerAd.
 * Load results go to onAdLoaded, with the waterfall flag taken from isWaitingForLoad. The manager
 * drives it through setAutoUpdate and setPayload, and both impression callbacks hand this instance
 * to manager.onAdLoaded2. loadedView and bidPrice are written here and read by BannerManager.
 */
package app.ads.banner;

import app.ad.instance.AdInstance;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.utils.AdLog;

/**
 * 横幅广告实例类
 * 实现横幅广告的加载、展示、更新和销毁
 */
public class BiddingCallback extends AdInstance implements BannerAdCallback {
    /**
     * Held as Object and cast to View by readers; in this class it is set only from non-null views
     * and cleared by setPayload.
     */
    public Object loadedView;         // 加载的横幅广告视图
    /**
     * Set by showInstance and cleared by the first load success after it, which then reports the
     * load as waterfall.
     */
    public boolean isWaitingForLoad = false; // 是否正在等待加载

    /**
     * 竞价回调
     *
     * @param result 竞价结果
     * @param price  竞价价格
     */
    @Override
    public void onBidResult(boolean result, String price) {
        // 瀑布流模式下无需竞价
        if (isDestroyed) {
            // Returns without forwarding the bid result once isDestroyed is set.
            AdLog.LogD("BnInnstance", "bidResult failed : water fall no need bid");
            return;
        }
        // 检查适配器是否为 null
        if (adapter == null) {
            AdLog.LogD("BnInnstance", "BnInnstance bidResult failed : mAdapter is null");
            return;
        }
        // 调用适配器的竞价结果方法
        adapter.bidBannerResult(unitId, result, price);
    }

    /**
     * 设置自动更新
     *
     * @param activity 活动
     * @param switcher 是否开启自动更新
     */
    public void setAutoUpdate(Activity activity, boolean switcher) {
        // Without an adapter the call is skipped with no log.
        if (adapter != null) {
            adapter.setAutoUpdate(activity, unitId, switcher);
        }
    }

    /**
     * 初始化 SDK
     *
     * @param activity 活动
     */
    @Override
    public void initSdk(Activity activity) {
        // 检查适配器是否为 null
        if (this.adapter == null) {
            AdLog.LogD("BnInnstance", "BnInnstance initAd failed : mAdapter is null");
            return;
        }
        // 调用适配器的初始化方法
        this.adapter.initBannerAd(activity, buildRequestParams(), this);
    }

    /**
     * 初始化成功回调
     */
    @Override
    public void onBannerAdInitSuccess() {
        state = InitState.INITIATED;
        onInitSuccess(this);
    }

    /**
     * 初始化失败回调
     *
     * @param adapterError 适配器错误信息
     */
    @Override
    public void onBannerAdInitFailed(AdapterError adapterError) {
        AdLog.LogD("BnInnstance", "BnInnstance onBannerAdInitFailed: " + mediationId + " error " + adapterError);
        state = InitState.INIT_FAILED;
        onInitFailed(this, adapterError);
    }

    /**
     * 竞价成功回调
     *
     * @param price 竞价价格
     */
    @Override
    public void onBannerAdBidSuccess(String price) {
        // A null or empty price keeps the previous bidPrice, so "1.25" sets it to 1.25 and ""
        // leaves it unchanged; a non-numeric string makes Double.parseDouble throw
        // NumberFormatException before dispatchReady runs.
        if (!TextUtils.isEmpty(price)) {
            bidPrice = Double.parseDouble(price);
        }
        dispatchReady(this);
    }

    /**
     * 竞价失败回调
     *
     * @param adapterError 适配器错误信息
     */
    @Override
    public void onBannerAdBidFailed(AdapterError adapterError) {
        dispatchFailure(this, adapterError);
    }

    /**
     * 加载成功回调
     *
     * @param view   横幅广告视图
     * @param price  广告价格
     * @param result 加载结果
     */
    @Override
    public void onBannerAdLoadSuccess(View view, double price, boolean result, String pId) {
        AdLog.LogD("BnInnstance", "BnInnstance onBannerAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId + ", price: " + price);
        // Only positive prices replace bidPrice, so a load reporting 0 keeps the price from
        // onBannerAdBidSuccess.
        if (price > 0) {
            bidPrice = price;
        }
        // A null view leaves any earlier loadedView in place.
        if (view != null) {
            loadedView = view;
        }
        boolean isWaterFall = false;
        // The first success after showInstance clears the flag and reports isWaterFall true; later
        // successes report false.
        if (isWaitingForLoad) {
            isWaitingForLoad = false;
            isWaterFall = true;
        }
        onAdLoaded(this, result, pId, "Banner", isWaterFall);
    }

    /**
     * 加载成功回调（不带价格）
     *
     * @param view   横幅广告视图
     * @param result 加载结果
     */
    @Override
    public void onBannerAdLoadSuccess(View view, boolean result, String pId) {
        // Same flow as the priced overload, but bidPrice is left untouched.
        AdLog.LogD("BnInnstance", "BnInnstance onBannerAdLoadSuccess: PlacementId = " + placementId + ", MediationId = " + mediationId);
        if (view != null) {
            loadedView = view;
        }
        boolean isWaterFall = false;
        if (isWaitingForLoad) {
            isWaitingForLoad = false;
            isWaterFall = true;
        }
        onAdLoaded(this, result, pId, "Banner", isWaterFall);
    }

    /**
     * 加载失败回调
     *
     * @param adapterError 适配器错误信息
     */
    @Override
    public void onBannerAdLoadFailed(AdapterError adapterError) {
        AdLog.LogD("BnInnstance", "BnInnstance onBannerAdLoadFailed: PlacementId = " + placementId + ", MediationId = " + mediationId + ", error " + adapterError);
        // Latency is reported as 0, and the state is set to LOAD_FAILED before markLoadFailed is
        // called.
        reportLatency("Banner", 0);
        state = InitState.LOAD_FAILED;
        markLoadFailed(this, adapterError);
    }

    /**
     * 销毁横幅广告
     *
     * @param placementId 广告位 ID
     */
    @Override
    public void setPayload(String placementId) {
        AdLog.LogD("BnInnstance", "destroyAd PlacementId = " + placementId + " UnitID = " + unitId);
        // 检查适配器是否为 null
        if (adapter == null) {
            AdLog.LogD("BnInnstance", "BnInnstance destroyAd failed: mAdapter is null");
            return;
        }
        // 销毁横幅广告
        adapter.destroyBannerAd(unitId);
        // After the unit is destroyed, the view reference is dropped and the state returns to
        // INITIATED, the state a successful init sets.
        loadedView = null;
        state = InitState.INITIATED;
    }

    /**
     * 点击回调
     */
    @Override
    public void onBannerAdAdClicked() {
    }

    /**
     * 展示成功回调
     */
    @Override
    public void onBannerAdImpression() {
        AdLog.LogD("BnInnstance", "BnInnstance onBannerAdImpression: " + mediationId);
        // Unlike the two-argument form, bidPrice and networkName are passed on unchanged.
        manager.onAdLoaded2(this);
    }

    /**
     * 展示成功回调
     *
     * @param revenue 收入
     * @param network 网络名称
     */
    @Override
    public void onBannerAdImpression(double revenue, String network) {
        AdLog.LogD("BnInnstance", "BnInnstance onBannerAdImpression: " + mediationId + ", networkName: " + network + ", price: " + revenue);
        // A null network or non-positive revenue keeps the previous value; both fields are updated
        // before manager.onAdLoaded2 receives this instance.
        if (network != null) {
            networkName = network;
        }
        if (revenue > 0) {
            bidPrice = revenue;
        }
        manager.onAdLoaded2(this);
    }

    /**
     * 竞价请求广告
     *
     * @param activity 活动
     */
    @Override
    public void loadInstance(final Activity activity) {
        // bidAd gets a callback whose canShow returns true. The adapter bid request is made in
        // onShown, and this instance receives the bid callbacks.
        bidAd(activity, new ShowCallback() {
            @Override
            public boolean canShow() {
                return true;
            }

            @Override
            public void onShown() {
                // 检查适配器是否为 null
                if (adapter == null) {
                    AdLog.LogD("BnInnstance", "BnInnstance bidAd failed: mAdapter is null");
                    return;
                }
                // 调用适配器的竞价广告方法
                adapter.bidBannerAd(activity, unitId, buildRequestParams(), BiddingCallback.this);
            }
        });
    }

    /**
     * 加载横幅广告实例
     *
     * @param activity    活动
     * @param placementId 广告位 ID
     */
    @Override
    public void showInstance(final Activity activity, final String placementId) {
        // Set before loadAd so that whichever success path follows reports the load as waterfall.
        isWaitingForLoad = true;
        loadAd(activity, placementId, new LoadCallback() {
            @Override
            public boolean isCapped() {
                return true;
            }

            @Override
            public void onLoaded() {
                // Reports success from values already stored on this instance, passing networkName
                // as the pId and fixing the load result to true.
                final View loadedBanner = (View) loadedView;
                double price = bidPrice;
                String pId = networkName;
                AdLog.LogD("BnInnstance", "BnInnstance onBannerAdLoadSuccess: PlacementId = " + BiddingCallback.this.placementId + ", MediationId = " + mediationId + ", price: " + price);
                if (price > 0) {
                    bidPrice = price;
                }
                if (loadedBanner != null) {
                    loadedView = loadedBanner;
                }
                boolean isWaterFall = false;
                if (isWaitingForLoad) {
                    isWaitingForLoad = false;
                    isWaterFall = true;
                }
                BiddingCallback.this.onAdLoaded(BiddingCallback.this, true, pId, "Banner", isWaterFall);
            }

            // When loadAd reports failure, the adapter is asked to load the unit directly, with
            // this instance as the callback for the result.
            @Override
            public void onFailed() {
                // 调用适配器的加载广告方法
                BiddingCallback.this.adapter.loadBannerAd(activity, unitId, buildRequestParams(), BiddingCallback.this);
            }
        });
    }

    /**
     * 设置竞价底价
     *
     * @param activity      活动
     * @param floorPrice    底价
     * @param showListener  展示监听器
     */
    @Override
    public void showBid(Activity activity, String floorPrice, final ShowListener showListener) {
        // setFloorPrice gets a callback whose show() passes the price to the adapter and then
        // hands this instance to showListener when one is given; a missing adapter stops it before
        // the listener is called.
        setFloorPrice(activity, floorPrice, new FloorCallback() {
            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void show(Activity context, String price) {
                // 检查适配器是否为 null
                if (adapter == null) {
                    AdLog.LogD("BnInnstance", "BnInstance showAd failed: mAdapter is null");
                    return;
                }
                // 设置横幅广告底价
                adapter.setBannerFloorPrice(context, unitId, buildRequestParams(), price);
                if (showListener != null) {
                    showListener.onResult(BiddingCallback.this);
                }
            }
        });
    }
}
