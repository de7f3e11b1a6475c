/*
 * Manages the banner ads of one placement. onChannels builds a BiddingCallback per channel, and
 * ready ads leave adPool in one of two ways: pollAdView returns the view to the caller, and
 * notifyLoadSuccess attaches it to containerView. On either path, an ad that has a view becomes
 * the current loadCallback, the previous one is destroyed through setPayload, and auto update is
 * turned on for the new one. Impressions come back through onAdLoaded2, which logs revenue and
 * forwards them to the app's BannerAdListener. While loadPending stays true, only the first of
 * notifyLoadSuccess or prepareLoad reaches the listener.
 */
package app.ads.banner;

import app.ad.format.AdFormat;
import app.ad.instance.AdInstance;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ad.context.AbstractBidAds;
import ad.context.ListenerHolder;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.banner.BannerAdListener;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * 横幅广告管理器类
 * 继承自 AbstractBidAds，用于管理横幅广告实例的加载、展示和销毁
 */
public class BannerManager extends AbstractBidAds<BiddingCallback> {
    /**
     * Must be set before notifyLoadSuccess runs; while it is null, the listener still hears of the
     * load, but nothing is attached and the ad's state stays unchanged.
     */
    public ViewGroup containerView;    // 横幅广告容器视图

    /**
     * 构造函数
     *
     * @param placement 广告位信息
     */
    public BannerManager(Placement placement) {
        super(placement);
    }

    /**
     * 处理服务器返回的广告实例列表
     *
     * @param instances 服务器返回的广告实例列表
     */
    @Override
    public void onChannels(List<Channel> instances) {
        // 调用父类方法分发实例
        distributeChannels(instances, BiddingCallback::new);
        // 打印广告位和实例数量
        AdLog.LogD("Minovik BnManager", "Banner " + placement.getId() + " instance size " + allAds.size());
    }

    /**
     * 加载广告实例
     */
    @Override
    public void loadAds() {
        super.loadAds();
    }

    /**
     * 获取广告视图
     *
     * @return 广告视图
     */
    public View pollAdView() {
        // With a null or empty pool the method triggers loadIfNeeded and returns null, so callers
        // must accept a null view.
        if (adPool != null && !adPool.isEmpty()) {
            final BiddingCallback ad = adPool.getAd();
            View loadView = null;
            if (ad != null) {
                loadView = (View) ad.loadedView;
            }
            if (loadView != null) {
                // 处理前一个广告实例
                BiddingCallback prevAd = loadCallback;
                // The previous ad is destroyed only when it is a different object, because
                // setPayload clears loadedView and would otherwise drop the view about to be
                // returned.
                if (prevAd != null && prevAd != ad) {
                    prevAd.setPayload(placement.getId());
                }
                // 设置当前广告实例
                final BiddingCallback newAd = ad;
                // The swap happens only when the new ad has a view; an ad without one is still
                // marked SHOWING and passed to notifyBidSuccess, and the method returns null.
                this.loadCallback = newAd;
                if (newAd != null) {
                    newAd.setAutoUpdate(getActivity(), true);
                }
            }
            if (ad != null) {
                ad.state = AdInstance.InitState.SHOWING;
                // 模拟广告展示事件
                if (ad.mediationId == 11 || ad.mediationId == 12) {
                    // For mediation ids 11 and 12 the impression is raised here. Observable.create
                    // with no scheduler runs the block on the calling thread during subscribe(),
                    // so onAdLoaded2 finishes before this method returns.
                    Observable
                            .create(emitter -> {
                                ad.onBannerAdImpression();
                                emitter.onNext(true);
                                emitter.onComplete();
                            })
                            .subscribe();
                }
            }
            // 通知竞价成功
            notifyBidSuccess(ad);
            return loadView;
        } else {
            // 广告池为空，重新加载广告
            AdLog.LogD("Minovik BnManager", "can not get banner Ads, poll is empty and load agian.");
            loadIfNeeded();
            return null;
        }
    }

    /**
     * 分发广告展示结果
     *
     * @param instance 广告实例
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onAdLoaded2(AdInstance instance) {
        // Returns early on null; otherwise the log divides bidPrice by 1000, so a bidPrice of 2500
        // appears as 2.5.
        if (instance == null) {
            return;
        }
        // 打印广告展示信息
        AdLog.LogD("Minovik BnManager", "Banner show: PlacementId = " + instance.placementId + ", UnitId = " + instance.unitId + ", Revenue = " + (instance.bidPrice / 1000.0));
        // 记录广告收入
        logImpressionRevenue(instance, AdFormat.AdFormatSplash.BANNER);
        // listenerWrapper is read once into a local so the check and the use see the same holder;
        // a listener that is not a BannerAdListener would fail the cast with ClassCastException.
        final ListenerHolder listenerHolder = listenerWrapper;
        if (listenerHolder != null) {
            // 调用广告展示回调
            MinovikAd ad = getMinovikAd(instance);
            AbstractAdListener listener = listenerHolder.listener;
            if (listener != null) {
                ((BannerAdListener) listener).onBannerAdImpression(ad);
            }
        }
        // 分发展示事件
        MinovikAd ad = getMinovikAd(instance);
        // Revenue is dispatched whether or not an app listener exists.
        dispatchRevenue(ad);
    }

    /**
     * 处理广告加载失败
     */
    @Override
    public void prepareLoad() {
        // Shares loadPending with notifyLoadSuccess, so once either has run, neither notifies
        // again while the flag stays set; the error wraps the collected loadErrors.
        if (!loadPending) {
            loadPending = true;
            final ListenerHolder res = listenerWrapper;
            String placementId = placement.getId();
            MinovikError error = new MinovikError(loadErrors);
            AbstractAdListener listener = res != null ? res.listener : null;
            if (listener != null) {
                ((BannerAdListener) listener).onBannerAdLoadFailed(placementId, error);
            }
        }
    }

    /**
     * 处理广告加载成功
     */
    @Override
    public void notifyLoadSuccess() {
        // The listener is told about the pool's first entry before any view work, even when
        // containerView is null.
        if (!loadPending) {
            loadPending = true;
            BiddingCallback instance = adPool.get(0);
            final ListenerHolder res = listenerWrapper;
            if (res != null) {
                MinovikAd ad = getMinovikAd(instance);
                AbstractAdListener listener = res.listener;
                if (listener != null) {
                    ((BannerAdListener) listener).onBannerAdLoaded(ad);
                }
            }
            if (instance instanceof BiddingCallback) {
                if (containerView == null) {
                    AdLog.LogD("Minovik BnManager", "mContainerView is null and return.");
                    return;
                }
                final View banner = (View) instance.loadedView;
                if (banner != null) {
                    // 通知竞价成功
                    notifyBidSuccess(instance);
                    // 处理前一个广告实例
                    BiddingCallback prevAd = this.loadCallback;
                    // As in pollAdView, the old ad is destroyed only if it is a different object,
                    // so a re-shown ad keeps its view.
                    if (prevAd != null && prevAd != instance) {
                        prevAd.setPayload(placement.getId());
                    }
                    // 设置当前广告实例
                    final BiddingCallback newAd = adPool.getAd();
                    this.loadCallback = newAd;
                    if (newAd != null) {
                        newAd.setAutoUpdate(getActivity(), true);
                    }
                    // 清理广告容器视图
                    if (containerView.getChildCount() > 0) {
                        AdLog.LogD("Minovik BnManager", "mContainerView has child and remove it.");
                        containerView.removeAllViews();
                    }
                    // 添加广告视图到容器
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The banner spans the container's width, keeps its own height and is centred.
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    containerView.addView(banner, layoutParams);
                    // 模拟广告展示事件
                    if (this.loadCallback != null && (this.loadCallback.mediationId == 11 || this.loadCallback.mediationId == 12)) {
                        // emitImpression runs synchronously inside subscribe() and uses
                        // loadCallback, the ad just taken by getAd(), which need not be the entry
                        // reported to the listener above.
                        Observable.create(this::emitImpression).subscribe();
                    }
                } else {
                    AdLog.LogD("Minovik BnManager", "adView is null and can not display.");
                    // With no view nothing is attached, and the result of getAd() is discarded.
                    adPool.getAd();
                }
                // The reported instance is marked SHOWING in both branches.
                instance.state = AdInstance.InitState.SHOWING;
            }
        }
    }

    @Override
    public void onAdShown(AdInstance instance) {

    }

    /**
     * 模拟广告展示事件
     *
     * @param emitter 可观察对象发射器
     */
    private void emitImpression(ObservableEmitter emitter) {
        // 触发展示回调
        loadCallback.onBannerAdImpression();
        // 通知展示成功
        emitter.onNext(true);
        // 完成发射
        emitter.onComplete();
    }

    @Override
    public void onAdClosed(AdInstance instance) {

    }

    @Override
    public void onAdFailed(AdInstance instance, AdapterError adapterError) {

    }
}
