package com.minovik.sdk.mobileads;

import android.view.View;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.utils.AdLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pangle banners of PangleAdapter, by ad unit: loads them in the size the load's extras name
 * (a medium rectangle for an MREC placement, else a 320x50 banner), keeps the loaded one until it is
 * destroyed, and reports the bid result to it. A load is reported as a success only when its price
 * beats the floor (as for Pangle's other formats).
 */
public class TikTokBannerManager {
    private static final String TAG = "TikTokBannerManager";
    private final ConcurrentHashMap<String, PAGBannerAd> mBannerAds = new ConcurrentHashMap<>();

    private static final class Holder {
        private static final TikTokBannerManager INSTANCE = new TikTokBannerManager();
    }

    public static TikTokBannerManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isAdAvailable(String adUnitId) {
        return adUnitId != null && mBannerAds.containsKey(adUnitId);
    }

    public void loadAd(final String adUnitId, final Map<String, Object> extras, final BannerAdCallback callback) {
        // the size the placement asks for: a medium rectangle (MREC) or a banner
        PAGBannerSize size = AdSize.MEDIUM_RECTANGLE.getDescription().equals(MediationUtil.getBannerDesc(extras))
                ? PAGBannerSize.BANNER_W_300_H_250 : PAGBannerSize.BANNER_W_320_H_50;
        PAGBannerAd.loadAd(adUnitId, new PAGBannerRequest(size), new PAGBannerAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.LogD(TAG, "banner load failed " + adUnitId + ": " + code + " " + message);
                if (callback != null) {
                    callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadError("Banner", "TikTokAdapter", code + " " + message));
                }
            }

            @Override
            public void onAdLoaded(final PAGBannerAd ad) {
                mBannerAds.put(adUnitId, ad);
                PangleAdapter.loadPriceCompareToFloorPrice(adUnitId, ad.getMediaExtraInfo(), extras, new CompareAdPrice() {
                    @Override
                    public void compareResult(boolean isWin, String bidSource, double price, double floorPrice) {
                        if (callback == null) {
                            return;
                        }
                        if (isWin) {
                            View view = ad.getBannerView();
                            callback.onBannerAdLoadSuccess(view, price, false, bidSource);
                        } else {
                            bidBannerResult(adUnitId, false, String.valueOf(floorPrice));
                            mBannerAds.remove(adUnitId);
                            ad.destroy();
                            callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadError("Banner", "TikTokAdapter", "price below floor"));
                        }
                    }
                });
            }
        });
    }

    public void bidBannerResult(String adUnitId, boolean win, String price) {
        PAGBannerAd ad = mBannerAds.get(adUnitId);
        if (ad == null) {
            return;
        }
        if (win) {
            ad.win(Double.parseDouble(price));
        } else {
            ad.loss(Double.parseDouble(price), "", "");
        }
    }

    public void destroyAd(String adUnitId) {
        PAGBannerAd ad = mBannerAds.remove(adUnitId);
        if (ad != null) {
            ad.destroy();
        }
    }
}
