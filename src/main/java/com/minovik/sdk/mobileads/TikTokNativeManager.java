/*
 * Loads native ads through the Pangle SDK for a mediation layer, keeps the latest loaded ad for
 * each ad unit id, and reports outcomes through NativeAdCallback. loadAd starts a request, and
 * NativeAdListener stores the returned ad and compares its price with a floor through
 * PangleAdapter. On a win, downloadRes builds an AdnAdInfo and reports success. On a loss, the
 * listener reports the loss to the ad, removes it and reports a load failure. registerView later
 * attaches the ad's media and icon to a NativeAdView on the UI thread and forwards clicks and
 * impressions; bidNativeResult only acts while an ad is stored for its unit.
 */
package com.minovik.sdk.mobileads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bytedance.sdk.openadsdk.api.PAGClientBidding;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.utils.AdLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TikTokNativeManager{
    /**
     * A single request object is reused by every loadAd call, because the manager is a singleton.
     */
    private PAGNativeRequest nativeRequest = new PAGNativeRequest();
    /**
     * Maps an ad unit id to its most recently loaded ad, so a second load for the same unit
     * replaces the first entry. The map is written in the load callback and read or cleared by
     * bidNativeResult and destroyAd.
     */
    private final ConcurrentHashMap<String, PAGNativeAd> mNativeAds = new ConcurrentHashMap<>();

    /**
     * Instantiate holder patterns
     */
    public static class Holder{
        /**
         * Singleton instance
         */
        private static final TikTokNativeManager INSTANCE = new TikTokNativeManager();

        private Holder(){
        }
    }

    /**
     * Get instance
     *
     * @return TiKTokNativeManager
     */
    public static TikTokNativeManager getInstance(){
        // Holder is initialised on the first call, so the instance is created lazily and only once
        // under the JVM's class initialisation rules.
        return Holder.INSTANCE;
    }

    /**
     * Private so that only Holder can create the instance.
     */
    private TikTokNativeManager(){

    }

    /**
     * Build the ad info and report the load success
     * @param adUnitId adUnitId
     * @param pagNativeAd TiKTok NativeAdData
     * @param price ECPM
     * @param mediaExtra mediaExtra
     * @param adCallback NativeAdCallback
     */
    private void downloadRes(final String adUnitId, final PAGNativeAd pagNativeAd, final double price, final String mediaExtra, final NativeAdCallback adCallback){
        // Any exception while reading the ad's data is turned into a load failure rather than a
        // success.
        try {
            AdnAdInfo adnAdInfo = new AdnAdInfo();
            adnAdInfo.setAdnNativeAd(pagNativeAd);
            adnAdInfo.setDesc(pagNativeAd.getNativeAdData().getDescription());
            adnAdInfo.setType(5);
            adnAdInfo.setTitle(pagNativeAd.getNativeAdData().getTitle());
            adnAdInfo.setCallToActionText(pagNativeAd.getNativeAdData().getButtonText());
            if (adCallback != null) {
                // The price passed on is the one produced by the floor comparison.
                adCallback.onNativeAdLoadSuccess(adnAdInfo, price, false, mediaExtra);
            }
        } catch (Exception e) {
            if (adCallback != null){
                adCallback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadError("Native", "TikTokAdapter", "NativeAd Load Failed: " + e.getMessage()));
            }
        }
    }

    /**
     * Register native ad view
     *
     * @param minovikAdView NativeAdView
     */
    public void registerView(final String adUnitId, final NativeAdView minovikAdView, final AdnAdInfo adnAdInfoData, final NativeAdCallback adCallback){
        // View work must run on the UI thread, so this may return before registration has
        // happened.
        MediationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                innerRegisterView(adUnitId, minovikAdView, adnAdInfoData, adCallback);
            }
        });
    }

    private void innerRegisterView(String adUnitId, NativeAdView minovikAdView, AdnAdInfo adnAdInfoData, final NativeAdCallback adCallback){
        try{
            // Does nothing if the info is null or wraps an ad from another network.
            if (adnAdInfoData != null && adnAdInfoData.getAdnNativeAd() instanceof PAGNativeAd) {
                PAGNativeAd ttFeedAd = (PAGNativeAd) adnAdInfoData.getAdnNativeAd();
                RelativeLayout adMediaView = minovikAdView.getMediaView();
                if (adMediaView != null) {
                    FrameLayout frameLayout = ttFeedAd.getNativeAdData().getMediaView();
                    // Clears earlier children so that a reused NativeAdView does not stack several
                    // media views.
                    adMediaView.removeAllViews();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    frameLayout.setLayoutParams(params);
                    adMediaView.addView(frameLayout);
                }
                PAGImageItem icon = ttFeedAd.getNativeAdData().getIcon();
                // The icon is only loaded when the ad has an icon URL and the layout provides an
                // icon container.
                if (icon != null && icon.getImageUrl() != null && minovikAdView.getAdIconView() != null){
                    RelativeLayout adIconRelativeLayout = minovikAdView.getAdIconView();
                    adIconRelativeLayout.removeAllViews();
                    ImageView iconImg = new ImageView(minovikAdView.getContext());
                    // The view is added first because addView gives it default layout params;
                    // before that, getLayoutParams would return null and the size assignments
                    // below would fail.
                    adIconRelativeLayout.addView(iconImg);
                    iconImg.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    iconImg.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    RequestBuilder<Drawable> requestBuilder = Glide.with(minovikAdView.getContext())
                            .load(icon.getImageUrl())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    // Skips Glide's memory cache but keeps the decoded resource in the disk cache,
                    // so repeated icons can come from disk.
                    requestBuilder.skipMemoryCache(true).into(iconImg);
                }
                // The whole ad view is both clickable and a creative view, and the call-to-action
                // view is added to the creative list only when it exists.
                List<View> clickViews = new ArrayList<>();
                clickViews.add(minovikAdView);
                List<View> creativeViews = new ArrayList<>();
                creativeViews.add(minovikAdView);
                if (minovikAdView.getCallToActionView() != null) {
                    creativeViews.add(minovikAdView.getCallToActionView());
                }
                ttFeedAd.registerViewForInteraction(minovikAdView, clickViews, creativeViews, null, new PAGNativeAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (adCallback != null) {
                            adCallback.onNativeAdAdClicked();
                        }

                    }

                    @Override
                    public void onAdShowed() {
                        AdLog.LogD("TikTok NativeAd onAdShow");
                        if (adCallback != null) {
                            // An impression is forwarded each time the SDK reports the ad as
                            // shown.
                            adCallback.onNativeAdImpression();
                        }
                    }

                    @Override
                    public void onAdDismissed() {

                    }
                });
            }
        }catch (Throwable e){
            // Throwable is caught, so a failed registration is only logged and the caller gets no
            // callback.
            AdLog.LogE("TikTokNativeManager", "Native register error: " + e.getMessage());
        }
    }

    /**
     * Bid result
     *
     * @param bidResult true: access ，false rejected
     */
    public void bidNativeResult(final String adUnitId, final boolean bidResult, final String price){
        // An unknown unit, or one already removed by destroyAd, is ignored.
        PAGClientBidding pagBaseAd = mNativeAds.get(adUnitId);
        if (pagBaseAd != null) {
            if (bidResult) {
                // The price string must be numeric (for example "1.5" becomes 1.5); a parse
                // failure throws out of this method.
                pagBaseAd.win(Double.parseDouble(price));
            } else {
                pagBaseAd.loss(Double.parseDouble(price), "", "");
            }
            AdLog.LogD("TikTokNativeManager", adUnitId + " bid result: " + bidResult + ", price = " + price);
        }
    }

    /**
     * Destroy ad
     * @param adnAdInfo AdnAdInfo
     */
    public void destroyAd(String adUnitId, AdnAdInfo adnAdInfo) {
        // Only removes the stored entry, which makes later bidNativeResult calls for this unit
        // no-ops; the passed AdnAdInfo is not used.
        mNativeAds.remove(adUnitId);
    }

    public void loadAd(Context context, final String adUnitId, final Map<String, Object> extras, NativeAdCallback adCallback) {
        try {
            // Errors arrive through NativeAdListener; only exceptions thrown synchronously here
            // are reported as "Unknown Error".
            PAGNativeAd.loadAd(adUnitId, nativeRequest, new NativeAdListener(adUnitId, extras, adCallback));
        } catch (Exception ex) {
            if (adCallback != null) {
                adCallback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadError("Native", "TikTokAdapter", "Unknown Error"));
            }
        }

    }

    /**
     * A new listener is created for each load and carries that load's unit id, extras and
     * callback.
     */
    public class NativeAdListener implements PAGNativeAdLoadListener {

        private NativeAdCallback mAdCallback;
        private String mAdUnitId;
        private Map<String, Object> extras;

        private NativeAdListener(final String adUnitId, final Map<String, Object> extras, final NativeAdCallback adCallback){
            this.mAdUnitId = adUnitId;
            this.mAdCallback = adCallback;
            this.extras = extras;
        }

        @Override
        public void onError(int code, String message) {
            if (mAdCallback != null) {
                mAdCallback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadError("Native", "TikTokAdapter", code, message));
            }
        }

        @Override
        public void onAdLoaded(final PAGNativeAd pagNativeAd) {
            // The ad is stored before the price comparison so that the loss path below can still
            // find it through bidNativeResult.
            mNativeAds.put(mAdUnitId, pagNativeAd);
            PangleAdapter.loadPriceCompareToFloorPrice(mAdUnitId, pagNativeAd.getMediaExtraInfo(), extras, new CompareAdPrice() {
                @Override
                public void compareResult(boolean isWin, String mediaExtra, double price, double floorPrice) {
                    if (isWin) {
                        // A winning ad stays in the map for a later bidNativeResult call.
                        downloadRes(mAdUnitId, pagNativeAd, price, mediaExtra, mAdCallback);
                    } else{
                        // Order matters here: the loss is reported before destroyAd, because
                        // removing the ad first would make bidNativeResult find nothing. For
                        // example, a price of 0.8 against a floor of 1.0 calls loss(1.0), removes
                        // the ad and then reports a load failure.
                        bidNativeResult(mAdUnitId, false, String.valueOf(floorPrice));
                        destroyAd(mAdUnitId, null);
                        if (mAdCallback != null) {
                            mAdCallback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadError("Native", "TikTokAdapter", "load price < floor price"));
                        }
                    }
                }
            });
        }
    }
}
