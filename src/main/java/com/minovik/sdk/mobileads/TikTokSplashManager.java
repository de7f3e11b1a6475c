/*
 * Keeps one Pangle app-open ad per ad unit in a map shared by loadAd, showAd and destroyAd. loadAd
 * stores the delivered ad, then PangleAdapter.loadPriceCompareToFloorPrice decides whether it is
 * reported as loaded or dropped. showAd then takes the kept ad out and shows it.
 */
package com.minovik.sdk.mobileads;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.SplashAdCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pangle app-open (splash) ads of PangleAdapter, by ad unit: loads one, shows it once and forgets
 * it; the callback hears load, show, click and dismiss.
 */
public class TikTokSplashManager {
    /**
     * ConcurrentHashMap rejects null keys, so every method here needs a non-null adUnitId.
     */
    private final ConcurrentHashMap<String, PAGAppOpenAd> mSplashAds = new ConcurrentHashMap<>();

    /**
     * The JVM initialises Holder on the first getInstance call, and creates the single instance
     * then.
     */
    private static final class Holder {
        private static final TikTokSplashManager INSTANCE = new TikTokSplashManager();
    }

    public static TikTokSplashManager getInstance() {
        return Holder.INSTANCE;
    }

    public void loadAd(Context context, final String adUnitId, final Map<String, Object> extras, final SplashAdCallback callback) {
        PAGAppOpenAd.loadAd(adUnitId, new PAGAppOpenRequest(), new PAGAppOpenAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    // Code and message are joined with a space, so code 3 and "timeout" give "3
                    // timeout".
                    callback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadError("Splash", "TikTokAdapter", code + " " + message));
                }
            }

            @Override
            public void onAdLoaded(final PAGAppOpenAd ad) {
                // Stored before the price check; a newer load for the same unit replaces the kept
                // ad.
                mSplashAds.put(adUnitId, ad);
                PangleAdapter.loadPriceCompareToFloorPrice(adUnitId, ad.getMediaExtraInfo(), extras, new CompareAdPrice() {
                    @Override
                    public void compareResult(boolean isWin, String bidSource, double price, double floorPrice) {
                        if (callback == null) {
                            // With no callback nothing is reported, and the ad stays kept whatever
                            // the comparison says.
                            return;
                        }
                        if (isWin) {
                            callback.onSplashAdLoadSuccess(ad, price, true, bidSource);
                        } else {
                            mSplashAds.remove(adUnitId);
                            // The losing ad is told the floor price, not its own.
                            ad.loss(floorPrice, "", "");
                            callback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadError("Splash", "TikTokAdapter", "price below floor"));
                        }
                    }
                });
            }
        });
    }

    public void showAd(Activity activity, String adUnitId, final SplashAdCallback callback) {
        // Removing here makes each loaded ad showable once; a second show for the unit finds
        // nothing.
        PAGAppOpenAd ad = mSplashAds.remove(adUnitId);
        if (ad == null) {
            if (callback != null) {
                callback.onSplashAdShowFailed(AdapterErrorBuilder.buildShowError("Splash", "TikTokAdapter", "no ad loaded"));
            }
            return;
        }
        // Attached before show so the show, click and dismiss events reach the callback.
        ad.setAdInteractionListener(new PAGAppOpenAdInteractionListener() {
            @Override
            public void onAdShowed() {
                if (callback != null) {
                    callback.onSplashAdShowSuccess();
                }
            }

            @Override
            public void onAdClicked() {
                if (callback != null) {
                    callback.onSplashAdAdClicked();
                }
            }

            @Override
            public void onAdDismissed() {
                if (callback != null) {
                    callback.onSplashAdDismissed();
                }
            }
        });
        ad.show(activity);
    }

    public void destroyAd(String adUnitId) {
        // Only drops the map entry; a later showAd for the unit then reports "no ad loaded".
        mSplashAds.remove(adUnitId);
    }
}
