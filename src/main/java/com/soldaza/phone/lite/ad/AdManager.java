package com.soldaza.phone.lite.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.ad.gx.GXAdManager;
import com.minovik.sdk.ad.mrec.MrecAd;

import ad.helper.BannerAdHelper;
import ad.helper.MrecAdHelper;
import ad.helper.NativeAdHelper;
import ad.helper.RewardAdHelper;
import ad.helper.RewardInterstitialAdHelper;
import ads.AdListener;
import app.billing4.VipManager;
import app.check.EditionChecker;

/**
 * The lite edition's ads: each slot of the screens (reward unlock, new-project interstitial,
 * banners, MREC, native list items) has its placement here, and the work goes to the ad
 * helpers of {@code ad.helper}. A listener that the screens pass in is held weakly by the
 * helpers, so the screens keep their own reference.
 */
public final class AdManager {

    public static final String REWARD_PLACEMENT_ID = "lite_reward";
    public static final String INTERSTITIAL_PLACEMENT_ID = "lite_interstitial";
    public static final String NATIVE_PLACEMENT_ID = "lite_native";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public AdManager getInstance() {
            return Holder.INSTANCE;
        }
    }

    private static final class Holder {
        static final AdManager INSTANCE = new AdManager();
    }

    // one automatic reload after a failed load
    private final RewardAdHelper rewardHelper = new RewardAdHelper(1);
    // the new-project ad: the listener hears its reward through onMuteChanged
    private final RewardInterstitialAdHelper interstitialHelper = new RewardInterstitialAdHelper(1);
    private final BannerAdHelper bannerHelper = new BannerAdHelper(0);
    private final MrecAdHelper mrecHelper = new MrecAdHelper(0);
    private final NativeAdHelper nativeHelper = new NativeAdHelper();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return Holder.INSTANCE;
    }

    /** The template cards' MREC slot (same placement as {@link #showMrec}). */
    public static AdManager manager() {
        return Holder.INSTANCE;
    }

    /** Ads are part of the lite edition only, and a VIP sees none. */
    public boolean isAdEnabled() {
        return EditionChecker.isLiteEdition() && !VipManager.getInstance().isVip();
    }

    public boolean isRewardAdEnabled() {
        return isAdEnabled();
    }

    public boolean isRewardTipEnabled() {
        return isRewardAdEnabled();
    }

    public boolean isBannerEnabled() {
        return isAdEnabled();
    }

    /** The new-project ad is offered only when one is loaded; otherwise the project opens at once. */
    public boolean isNewProjectAdEnabled() {
        return isAdEnabled() && interstitialHelper.isAdReady(INTERSTITIAL_PLACEMENT_ID);
    }

    public boolean isGiftBoxEnabled() {
        return isRewardAdEnabled();
    }

    // ---- reward

    public void preloadRewardAd() {
        if (isRewardAdEnabled()) {
            rewardHelper.loadAd(REWARD_PLACEMENT_ID);
        }
    }

    /** Preloads the reward ad that the track-limit dialog offers. */
    public void preloadAd() {
        preloadRewardAd();
    }

    public boolean canShowRewardAd() {
        return isRewardAdEnabled() && rewardHelper.isReady(REWARD_PLACEMENT_ID) && rewardHelper.canShow(REWARD_PLACEMENT_ID);
    }

    public boolean isRewardAvailable() {
        return canShowRewardAd();
    }

    /** After a show without a reward: another try is offered only when an ad is there to show. */
    public boolean canReloadAd() {
        return canShowRewardAd();
    }

    public boolean canRetryRewardAd() {
        return canShowRewardAd();
    }

    /** The outcome reaches the listener: onAdFailed, or onAdShow and then onMuteChanged(rewarded). */
    public void showRewardAd(AdListener listener) {
        if (!isRewardAdEnabled()) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        rewardHelper.showAd(REWARD_PLACEMENT_ID, listener);
    }

    // ---- interstitial

    public void preloadInterstitialAd() {
        if (isAdEnabled()) {
            interstitialHelper.loadAd7(INTERSTITIAL_PLACEMENT_ID);
        }
    }

    public void showInterstitialAd(AdListener listener) {
        if (!isAdEnabled()) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        interstitialHelper.showAd7(INTERSTITIAL_PLACEMENT_ID, listener);
    }

    // ---- banner and MREC

    public void showBanner(ViewGroup container, AdListener listener) {
        if (container == null || !isBannerEnabled()) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        bannerHelper.setAdaptiveContainer(container);
        bannerHelper.showAd3(GXAdManager.adaptivePlacementId(), listener);
    }

    /**
     * The MREC in a container whose measured size (width, height) the ad is scaled to;
     * disableFixedPos lets the ad keep its own position in the container.
     */
    public void showBanner(ViewGroup container, int width, int height, AdListener listener, boolean disableFixedPos) {
        if (container == null || !isBannerEnabled()) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        mrecHelper.setMrecContainer(container, width, height);
        mrecHelper.showAd5(GXAdManager.mrecPlacementId(), listener, disableFixedPos);
    }

    public void showInto(ViewGroup container, int width, int height, AdListener listener, boolean disableFixedPos) {
        showBanner(container, width, height, listener, disableFixedPos);
    }

    public void showMrec(ViewGroup container, AdListener listener) {
        showBanner(container, 0, 0, listener, false);
    }

    public boolean isAdLoaded() {
        return mrecHelper.isMrecAdReady(GXAdManager.mrecPlacementId());
    }

    public boolean isReady() {
        return isAdLoaded();
    }

    public boolean isAdAvailable() {
        return isBannerEnabled() && isAdLoaded();
    }

    public void loadAd() {
        if (isBannerEnabled()) {
            mrecHelper.loadAd4(GXAdManager.mrecPlacementId());
        }
    }

    public void load() {
        loadAd();
    }

    /** Stops the MREC's refresh while its page is hidden. */
    public void pauseAd() {
        MrecAd.setAutoUpdate(GXAdManager.mrecPlacementId(), false);
    }

    /** Takes the banner and MREC off their containers. */
    public void release() {
        bannerHelper.closeAd2(GXAdManager.adaptivePlacementId());
        mrecHelper.closeAd3(GXAdManager.mrecPlacementId());
    }

    public void dismiss() {
        release();
    }

    // ---- native (market list items)

    /** Starts loading the native ad of the market lists. */
    public void loadAd(Activity activity) {
        if (isAdEnabled()) {
            nativeHelper.loadAd(NATIVE_PLACEMENT_ID);
        }
    }

    /** The native ad bound into adLayout, or null when none is ready (a load is then started). */
    public View showNativeAd(ViewGroup container, View adLayout) {
        if (!isAdEnabled()) {
            return null;
        }
        nativeHelper.setContainer(container);
        return nativeHelper.getAdsView(NATIVE_PLACEMENT_ID, adLayout);
    }

    public void destroyNativeAd() {
        nativeHelper.closeAd(NATIVE_PLACEMENT_ID);
    }
}
