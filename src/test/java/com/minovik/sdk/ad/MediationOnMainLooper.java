package com.minovik.sdk.ad;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;

import android.view.View;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import ad.context.AbstractBidAds;
import ad.context.ActivityTracker;
import ad.context.AdConfigInit;
import ad.context.ManagerInitCallback;
import ad.context.MinovikManager;
import app.ad.instance.AdInstance;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Test support: the ad mediation with the app's local ad configuration applied (the config
 * server can't be reached here, and the SDK falls back to that file after its retries), each
 * placement's load steps running in turn on the main looper, so an ad a test serves travels
 * network stand-in → adapter → placement → RewardAd… → helper whenever the test idles the looper.
 */
public class MediationOnMainLooper extends ExternalResource {
    private final boolean startedByTheTest;

    public MediationOnMainLooper() {
        this(false);
    }

    /**
     * startedByTheTest: the test calls {@link #start()} itself, once the program's first ad call
     * has started the SDK (as from the launcher, after the home is on screen).
     */
    public MediationOnMainLooper(boolean startedByTheTest) {
        this.startedByTheTest = startedByTheTest;
    }

    @Override
    protected void before() {
        if (!startedByTheTest) {
            start();
        }
    }

    /** The SDK's start falls back to the app's local configuration; the placements load on this looper. */
    public void start() {
        MinovikManager manager = MinovikManager.getInstance();
        boolean initialized = AdConfigInit.initialized.get();
        if (!initialized) {
            AdConfigInit.loadLocalConfig("AdConfig.json"); // what the SDK's init falls back to
        }
        for (AbstractBidAds<?> placement : manager.managers.values()) {
            placement.scheduler = AndroidSchedulers.mainThread();
            // timers an earlier load made on the placement's own thread are made anew on this looper
            placement.adLoader.bidLoader.timers.clear();
            placement.adLoader.parallelLoader.timers.clear();
            placement.adLoader.waterFallLoader.timers.clear();
            placement.adLoader.stop(); // a load an earlier test left waiting
            placement.activityRef.clear(); // the screen an earlier test showed its ad over
        }
        if (!initialized) {
            if (AdConfigInit.initCallback == null) {
                AdConfigInit.initCallback = new ManagerInitCallback(manager);
            }
            AdConfigInit.notifyInitSuccess(); // the ad calls waiting for the init go on, on this looper
        }
        // the SDK's activity tracker (made once) forgets the activities of earlier tests; the
        // program's start (PhoneApplication) has it follow this test's application
        ActivityTracker.getInstance().activities.removeIf(a -> a.getApplication() != RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        // the next test's network starts with no ad loaded, and no load waits on this test's looper
        for (AbstractBidAds<?> placement : MinovikManager.getInstance().managers.values()) {
            for (AdInstance ad : placement.adPool) {
                ad.destroyAd(placement.placement.getId()); // its network lets the ad go too
            }
            placement.adPool.clear();
            placement.adLoader.stop();
        }
        PAGRewardedAd.withdrawServedAds();
        PAGNativeAd.withdrawServedAds();
        PAGBannerAd.withdrawServedAds();
    }

    /** The network has one rewarded ad for the placement, watched to its end or closed before. */
    public void serveOneRewardAd(String placementId, boolean watchedToTheEnd) {
        for (Object ad : MinovikManager.getInstance().getRewardedManager(placementId).allAds) {
            String unitId = ((AdInstance) ad).unitId;
            if (watchedToTheEnd) {
                PAGRewardedAd.serveOneAd(unitId);
            } else {
                PAGRewardedAd.serveOneAdClosedEarly(unitId);
            }
        }
    }

    /** The network has one native ad of these texts for the placement. */
    public void serveOneNativeAd(String placementId, String title, String description, String buttonText) {
        for (Object ad : MinovikManager.getInstance().getNativeManager(placementId).allAds) {
            PAGNativeAd.serveOneAd(RuntimeEnvironment.getApplication(), ((AdInstance) ad).unitId, title, description, buttonText);
        }
    }

    /** The network has one MREC (a medium-rectangle banner showing this view) for the placement. */
    public void serveOneMrecAd(String placementId, View adView) {
        for (Object ad : MinovikManager.getInstance().getMrecManager(placementId).allAds) {
            PAGBannerAd.serveOneAd(((AdInstance) ad).unitId, PAGBannerSize.BANNER_W_300_H_250, adView);
        }
    }
}
