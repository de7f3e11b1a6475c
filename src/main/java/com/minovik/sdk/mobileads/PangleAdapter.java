/*
 * Connects the PAG ad SDK to the mediation layer's CustomAdsAdapter contract for interstitial,
 * rewarded video, banner, native and splash formats. Interstitial and rewarded ads are loaded and
 * held here, at most one per ad unit id, in concurrent maps. Load listeners fill these maps, and
 * show and destroy calls empty them. Banner, native and splash work is passed to the singleton
 * TikTokBannerManager, TikTokNativeManager and TikTokSplashManager classes. Each format's init
 * goes through initAd, while initSdk starts the SDK on the UI thread unless it already reports
 * success. After a load, the ad's reported price is checked against a floor price from extras; an
 * ad below the floor is reported as a bid loss, dropped and returned as a load failure.
 */
package com.minovik.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.api.PAGClientBidding;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.InterstitialAdCallback;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.mediation.RewardedVideoCallback;
import com.minovik.sdk.mediation.SplashAdCallback;
import com.minovik.sdk.utils.AdLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ads.nativead.NativeAdFactory;

/**
 * Keeps per-unit caches for interstitial and rewarded ads. Availability checks, bid results, shows
 * and destroys all read or change the same entries, so the caches outlive any single call.
 */
public class PangleAdapter extends CustomAdsAdapter {
    private static String TAG = "Minovik TikTok: ";

    /**
     * Loaded rewarded ads keyed by ad unit id. An entry is put when a load succeeds, replacing any
     * earlier one, and is removed on show or destroy or when the ad falls below the floor price.
     */
    private ConcurrentMap<String, PAGRewardedAd> mTTRvAds = new ConcurrentHashMap<>();//rv

    /**
     * Request objects are created lazily on the first load of each format and then reused for
     * every later load of that format.
     */
    private PAGInterstitialRequest interstitialRequest;
    private PAGRewardedRequest rewardedRequest;

    /**
     * Loaded interstitial ads keyed by ad unit id, with the same lifecycle as mTTRvAds: put on
     * load, removed on show, destroy or a below-floor price.
     */
    private ConcurrentMap<String, PAGInterstitialAd> mTTFvAds = new ConcurrentHashMap<>();


    @Override
    public String getAdapterVersion() {
        return "";
    }

    @Override
    public int getAdNetworkId() {
        return 5;
    }

    /**
     * Builds the SDK start config: texture view is on, debug logging follows testMode, and the
     * package name comes from the context. Consent and age flags are tri-state: true gives 1,
     * false gives 0, and null leaves that builder setting unset.
     */
    private PAGConfig buildConfig(Context context, String appId, Boolean consent, Boolean agerestricted) {

        PAGConfig.Builder tConfigBuilder = new PAGConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .debugLog(testMode)
                .setPackageName(context.getApplicationInfo().packageName);

        if (consent != null) {
            tConfigBuilder.setGDPRConsent(consent ? 1 : 0);
        }

        if (agerestricted != null){
            tConfigBuilder.setChildDirected(agerestricted? 1 : 0);
        }

        return tConfigBuilder.build();

    }

    @Override
    public String getMediationVersion() {
        // Reports the underlying SDK's version string, not an adapter version.
        return TTAdSdk.getAdManager().getSDKVersion();
    }
    @Override
    public void initSdk(final InitCallback callback) {

        if (PAGSdk.isInitSuccess()) {
            AdLog.LogD(TAG, "TikTok SDK Init isInitSuccess = true");
            if (callback != null) {
                callback.onSuccess();
            }
        } else{
            final PAGSdk.PAGInitCallback initCallback = new PAGSdk.PAGInitCallback() {
                public void success() {
                    AdLog.LogD(TAG, "TikTok SDK Init Success");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void fail(int error_code, String error_msg) {
                    AdLog.LogE(TAG, "TikTok SDK Init Failed, code: " + error_code + ", msg: " + error_msg);
                    if (callback != null) {
                        // The SDK error code fills both the first and the third Error argument.
                        callback.onError(new com.minovik.sdk.utils.Error(error_code, error_msg, error_code));
                    }
                }
            };
            MediationUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The context and config are read when the runnable runs, so the app key,
                    // consent and age settings in effect at that moment are the ones used.
                    Context context = MediationUtil.getContext();
                    PAGSdk.init(context, buildConfig(context, mAppKey, mUserConsent, mAgeRestricted), initCallback);
                }
            });
        }
    }

    @Override
    public boolean isInterstitialAdAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        PAGInterstitialAd ad = mTTFvAds.get(adUnitId);
        return ad != null;
    }

    @Override
    public boolean isRewardedVideoAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        PAGRewardedAd ad = mTTRvAds.get(adUnitId);
        return ad != null;
    }
    @Override
    public boolean isBannerAdAvailable(String adUnitId){
        // Banner ads are held by TikTokBannerManager, so availability is asked of it.
        return TikTokBannerManager.getInstance().isAdAvailable(adUnitId);
    }
    @Override
    public void initInterstitialAd(Activity activity, Map<String, Object> extras, final InterstitialAdCallback callback) {
        super.initInterstitialAd(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInterstitialAdInitSuccess();
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onInterstitialAdInitFailed(AdapterErrorBuilder.buildInitError("Interstitial", mAdapterName, error.getErrorCode(), error.getErrorMessage()));
                }
            }
        });
    }
    @Override
    public void initRewardedVideo(Activity activity, Map<String, Object> extras, final RewardedVideoCallback callback) {
        super.initRewardedVideo(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onRewardedVideoInitSuccess();
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onRewardedVideoInitFailed(AdapterErrorBuilder.buildInitError("Rewarded Video", mAdapterName, error.getErrorCode(),error.getErrorMessage()));
                }
            }
        });
    }
    @Override
    public void loadInterstitialAd(Activity activity, String adUnitId, Map<String, Object> extras, InterstitialAdCallback callback) {
        super.loadInterstitialAd(activity, adUnitId, extras, callback);

        try {
            loadInterstitial(MediationUtil.getContext(), adUnitId, extras, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, "Unknown Error"));
            }
        }
    }
    @Override
    public void loadRewardedVideo(Activity activity, String adUnitId, Map<String, Object> extras, RewardedVideoCallback callback) {
        super.loadRewardedVideo(activity, adUnitId, extras, callback);
        try {
            loadRvAd(adUnitId, extras, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, "Unknown Error"));
            }
        }
    }
    @Override
    public void bidBannerResult(String adUnitId, boolean win, String price) {
        TikTokBannerManager.getInstance().bidBannerResult(adUnitId, win, price);
    }

    @Override
    public void bidInterstitialResult(String adUnitId, boolean win, String price) {
        PAGInterstitialAd ttFullVideoAd = mTTFvAds.get(adUnitId);
        if (ttFullVideoAd != null) {
            if (win) {
                ttFullVideoAd.win(Double.parseDouble(price));
            } else {
                ttFullVideoAd.loss(Double.parseDouble(price), "", "");
            }
            AdLog.LogD("TikTokInterstitial", adUnitId + " bid result: " + win + ", price = " + price);
        }
    }

    @Override
    public void bidRewardedResult(String adUnitId, boolean win, String price) {
        PAGRewardedAd ttRewardedAd = mTTRvAds.get(adUnitId);
        if (ttRewardedAd != null) {
            if (win) {
                ttRewardedAd.win(Double.parseDouble(price));
            } else {
                ttRewardedAd.loss(Double.parseDouble(price), "", "");
            }
            AdLog.LogD("TikTokRewarded", adUnitId + " bid result: " + win + ", price = " + price);
        }
    }

    @Override
    public void bidNativeResult(String adUnitId, boolean win, String price){
        TikTokNativeManager.getInstance().bidNativeResult(adUnitId, win, price);
    }
    @Override
    public void bidSplashResult(String adUnitId, boolean win, String price) {
        TikTokNativeManager.getInstance().bidNativeResult(adUnitId, win, price);
    }
    @Override
    public void destroyBannerAd(final String adUnitId){
        super.destroyBannerAd(adUnitId);
        MediationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TikTokBannerManager.getInstance().destroyAd(adUnitId);
            }
        });
    }
    @Override
    public void destroyInterstitialAd(String adUnitId){
        // Only drops the cached reference; no call is made on the SDK ad object.
        super.destroyInterstitialAd(adUnitId);
        mTTFvAds.remove(adUnitId);
    }
    @Override
    public void destroyNativeAd(String adUnitId, AdnAdInfo adInfo) {
        super.destroyNativeAd(adUnitId, adInfo);
        TikTokNativeManager.getInstance().destroyAd(adUnitId, adInfo);
    }

    @Override
    public void destroyRewardedVideo(String adUnitId) {
        super.destroyRewardedVideo(adUnitId);
        mTTRvAds.remove(adUnitId);
    }
    @Override
    public void destroySplashAd(String adUnitId){
        super.destroySplashAd(adUnitId);
        destroyNativeAd(adUnitId, null);
        TikTokSplashManager.getInstance().destroyAd(adUnitId);
   }
    @Override
    public void initBannerAd(Activity activity, Map<String, Object> extras, final BannerAdCallback callback) {
        super.initBannerAd(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onBannerAdInitSuccess();
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onBannerAdInitFailed(AdapterErrorBuilder.buildInitError("Banner", mAdapterName, error.getErrorCode(),error.getErrorMessage()));
                }
            }
        });
    }
    @Override
    public void loadBannerAd(Activity activity, String adUnitId, final Map<String, Object> extras, final BannerAdCallback callback) {
        super.loadBannerAd(activity, adUnitId, extras, callback);
        String checkError = check(adUnitId);
        if (!TextUtils.isEmpty(checkError)) {
            if (callback != null) {
                callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Banner", mAdapterName, checkError));
            }
            return;
        }

        TikTokBannerManager.getInstance().loadAd(adUnitId, extras, callback);
    }
    @Override
    public void loadNativeAd(Activity activity, String adUnitId, Map<String, Object> extras, final NativeAdCallback callback) {
        super.loadNativeAd(activity, adUnitId, extras, callback);

        String checkError = check(adUnitId);
        if (!TextUtils.isEmpty(checkError)) {
            if (callback != null) {
                callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Native", mAdapterName, checkError));
            }
            return;
        }

        TikTokNativeManager.getInstance().loadAd(MediationUtil.getContext(), adUnitId, extras, callback);
    }
    @Override
    public void loadSplashAd(Activity activity, final String adUnitId, final Map<String, Object> extras, final SplashAdCallback callback) {
        super.loadSplashAd(activity, adUnitId, extras, callback);

        String checkError = check(adUnitId);
        if (!TextUtils.isEmpty(checkError)) {
            if (callback != null) {
                callback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Splash", mAdapterName, checkError));
            }
            return;
        }

        // adType 1: the splash is served from a native ad
        if (getAdType(extras) == 1) {
            // This callback turns native events into splash events. Its init and bid hooks do
            // nothing, so only load, impression and click outcomes reach the splash callback.
            TikTokNativeManager.getInstance().loadAd(MediationUtil.getContext(), adUnitId, extras, new NativeAdCallback() {
                @Override
                public void onNativeAdInitSuccess() {

                }

                @Override
                public void onNativeAdInitFailed(AdapterError error) {

                }

                @Override
                public void onNativeAdLoadSuccess(AdnAdInfo adInfo, boolean fromCache, String id) {
                    AdLog.LogD(TAG, "Splash onNativeAdLoadSuccess: " + id);
                    // Builds a splash view from the native ad and registers it with this same
                    // bridge as its callback, so later impressions and clicks come back through
                    // the handlers below.
                    NativeAdView nativeAdView = NativeAdFactory.createSplashNativeAd(MediationUtil.getContext(), adInfo);
                    TikTokNativeManager.getInstance().registerView(adUnitId, nativeAdView, adInfo, this);
                    if (callback != null) {
                        callback.onSplashAdLoadSuccess(nativeAdView, false);
                    }
                }

                // Priced variant: the ecpm and id are passed on to the priced splash success. In
                // both variants false is passed as the second-to-last argument, whatever fromCache
                // holds.
                @Override
                public void onNativeAdLoadSuccess(AdnAdInfo adInfo, double ecpm, boolean fromCache, String id) {
                    AdLog.LogD(TAG, "Splash onNativeAdLoadSuccess: " + id + ", price: " + ecpm);
                    NativeAdView nativeAdView = NativeAdFactory.createSplashNativeAd(MediationUtil.getContext(), adInfo);
                    TikTokNativeManager.getInstance().registerView(adUnitId, nativeAdView, adInfo, this);
                    if (callback != null) {
                        callback.onSplashAdLoadSuccess(nativeAdView, ecpm, false, id);
                    }
                }

                @Override
                public void onNativeAdLoadFailed(AdapterError error) {
                    // A null error gives an empty message in the splash failure rather than an
                    // exception.
                    String errorMessage = "";
                    if (error != null) {
                        errorMessage = error.getMessage();
                    }

                    AdLog.LogD(TAG, "Splash onAdLoadFailed: " + errorMessage);
                    if (callback != null) {
                        callback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Splash", mAdapterName, errorMessage));
                    }
                }

                @Override
                public void onNativeAdImpression() {
                    AdLog.LogD(TAG, "Splash onNativeAdImpression.");
                    if (callback != null) {
                        callback.onSplashAdShowSuccess();
                    }
                }

                @Override
                public void onNativeAdAdClicked() {
                    AdLog.LogD(TAG, "Splash onNativeAdAdClicked.");
                    if (callback != null) {
                        callback.onSplashAdAdClicked();
                    }
                }

                @Override
                public void onNativeAdBidFailed(AdapterError error) {

                }

                @Override
                public void onNativeAdBidSuccess(String price) {

                }
            });
        } else {
            // The splash manager gets the caller's SplashAdCallback directly, with no bridging.
            TikTokSplashManager.getInstance().loadAd(MediationUtil.getContext(), adUnitId, extras, callback);
        }
    }
    @Override
    public void initNativeAd(Activity activity, Map<String, Object> extras, final NativeAdCallback callback) {
        super.initNativeAd(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onNativeAdInitSuccess();
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onNativeAdInitFailed(AdapterErrorBuilder.buildInitError("Native", mAdapterName, error.toString()));
                }
            }
        });
    }
    @Override
    public void initSplashAd(Activity activity, Map<String, Object> extras, final SplashAdCallback callback) {
        super.initSplashAd(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSplashAdInitSuccess();
                }
            }

            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    // Also uses error.toString() in the init error, as initNativeAd does.
                    callback.onSplashAdInitFailed(AdapterErrorBuilder.buildInitError("Splash", mAdapterName, error.toString()));
                }
            }
        });
    }
    @Override
    public void showInterstitialAd(final Activity activity, final String adUnitId, final InterstitialAdCallback callback) {
        super.showInterstitialAd(activity, adUnitId, callback);

        MediationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String checkError = check(activity, adUnitId);
                    if (!TextUtils.isEmpty(checkError)) {
                        if (callback != null) {
                            callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, checkError));
                        }
                        return;
                    }
                    PAGInterstitialAd ttFullScreenVideoAd = mTTFvAds.get(adUnitId);
                    if (ttFullScreenVideoAd != null) {
                        // The listener holds only the callback for this show, so events from this
                        // ad go to whoever asked to show it.
                        ttFullScreenVideoAd.setAdInteractionListener(new InnerAdInteractionListener(callback));

                        ttFullScreenVideoAd.show(activity);
                        mTTFvAds.remove(adUnitId);
                    } else {
                        if (callback != null) {
                            callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, "TikTok InterstitialAd is not ready"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, e.getMessage()));
                    }
                }
            }
        });
    }

    @Override
    public void showSplashAd(final Activity activity, final String adUnitId, final ViewGroup adContainer, final SplashAdCallback callback) {
        super.showSplashAd(activity, adUnitId, adContainer, callback);

        TikTokSplashManager.getInstance().showAd(activity, adUnitId, callback);
    }

    @Override
    public void showRewardedVideo(final Activity activity, final String adUnitId, final RewardedVideoCallback callback) {
        super.showRewardedVideo(activity, adUnitId, callback);
        MediationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String checkError = check(activity, adUnitId);
                    if (!TextUtils.isEmpty(checkError)) {
                        if (callback != null) {
                            callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, checkError));
                        }
                        return;
                    }

                    PAGRewardedAd ttRewardedAd = mTTRvAds.get(adUnitId);
                    if (ttRewardedAd != null) {
                        ttRewardedAd.setAdInteractionListener(new InnerRvAdShowListener(callback));
                        ttRewardedAd.show(activity);
                        mTTRvAds.remove(adUnitId);
                    } else {
                        if (callback != null) {
                            callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, "TikTok RewardedVideo is not ready"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, "TikTok RewardedVideo is not ready"));
                    }
                }
            }
        });
    }

    @Override
    public void setAutoUpdate(final Activity activity, final String adUnitId, boolean auto) {
        super.setAutoUpdate(activity, adUnitId, auto);
    }

    @Override
    public void registerNativeAdView(String codeId, NativeAdView nativeAdView, final AdnAdInfo adInfo, Map<String, Object> extras, final NativeAdCallback callback) {
        super.registerNativeAdView(codeId, nativeAdView, adInfo, extras, callback);
        TextView textView = getAdView(extras);
        nativeAdView.addView(textView);
        textView.bringToFront();
        TikTokNativeManager.getInstance().registerView(codeId, nativeAdView, adInfo, callback);
    }
    /**
     * Returns 0 when extras are null or have no adType key. A present value is cast to int through
     * unboxing, so it must be a non-null Integer.
     */
    private int getAdType(Map<String, Object> extras) {
        if (extras != null && extras.containsKey("adType")) {
            return (int) extras.get("adType");
        }
        return 0;
    }
    private PAGInterstitialRequest getInterstitialRequest() {
        if (interstitialRequest == null) {
            interstitialRequest = new PAGInterstitialRequest();
        }
        return interstitialRequest;
    }

    private PAGRewardedRequest getRewardedRequest() {
        if (rewardedRequest == null) {
            rewardedRequest = new PAGRewardedRequest();
        }
        return rewardedRequest;
    }
    /**
     * Validates the id, then loads only if the unit has no cached ad. A cached ad short-circuits
     * with the two-argument success (true, null); no network load and no new floor check happen.
     */
    private void loadRvAd(String adUnitId, Map<String, Object> extras, RewardedVideoCallback callback) {
        String checkError = check(adUnitId);
        if (!TextUtils.isEmpty(checkError)) {
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, checkError));
            }
            return;
        }

        PAGRewardedAd ttRewardedAd = mTTRvAds.get(adUnitId);
        if (ttRewardedAd == null) {
            // The listener receives the adapter's own rewarded map, so its put is seen by
            // availability checks, shows and bid results.
            PAGRewardedAd.loadAd(adUnitId, getRewardedRequest(), new InnerLoadRvAdListener(callback, adUnitId, mTTRvAds, extras));
        } else {
            if (callback != null) {
                callback.onRewardedVideoLoadSuccess(true, null);
            }
        }
    }

    /**
     * payload is the ad unit id from loadInterstitialAd. A cached ad gives an immediate success
     * with (true, null); otherwise a network load starts, and a non-empty check message fails the
     * load.
     */
    private void loadInterstitial(Context context, String payload, Map<String, Object> extras, InterstitialAdCallback callback) {
        String checkError = check(payload);
        if (TextUtils.isEmpty(checkError)) {
            PAGInterstitialAd rewardedAd = mTTFvAds.get(payload);
            if (rewardedAd != null) {
                if (callback != null) {
                    callback.onInterstitialAdLoadSuccess(true, null);
                }
            } else {
                realLoadFullScreenVideoAd(context, payload, extras, callback);
            }
        } else {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, checkError));
            }
        }
    }

    private void realLoadFullScreenVideoAd(Context context, String adUnitId, Map<String, Object> extras, InterstitialAdCallback callback) {
        InnerIsAdListener listener = new InnerIsAdListener(callback, extras, adUnitId);
        // The result arrives later through the listener, which stores the ad and runs the floor
        // check.
        PAGInterstitialAd.loadAd(adUnitId, getInterstitialRequest(), listener);
    }

    /**
     * Receives the asynchronous interstitial load result for one ad unit. It keeps the load's
     * extras because they hold the floor price used after a successful load.
     */
    public class InnerIsAdListener implements PAGInterstitialAdLoadListener {

        private InterstitialAdCallback mCallback;
        private String mAdUnitId;
        private Map<String, Object> extras;

        public InnerIsAdListener(InterstitialAdCallback callback, Map<String, Object> extras, String adUnitId) {
            this.mCallback = callback;
            this.mAdUnitId = adUnitId;
            this.extras = extras;
        }

        @Override
        public void onError(int code, String msg) {
            if (mCallback != null) {
                mCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError("Interstitial", mAdapterName, code, msg));
            }
        }

        @Override
        public void onAdLoaded(PAGInterstitialAd pagInterstitialAd) {
            // A null ad is treated as a load failure, and nothing is cached.
            if (pagInterstitialAd == null) {
                if (mCallback != null) {
                    mCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError("Interstitial", mAdapterName, "TikTok InterstitialAd ad load failed"));
                }
                return;
            }

            AdLog.LogD(TAG, "loadInterstitialAd onFullScreenVideoAdLoad");
            // The ad is stored and price-checked only when a callback exists; with a null callback
            // the loaded ad is not kept.
            if (mCallback != null) {
                // The ad is stored before the price check because the below-floor branch reports
                // the loss and destroys the ad through the map. Both bidInterstitialResult and
                // destroyInterstitialAd look the ad up by unit id.
                mTTFvAds.put(mAdUnitId, pagInterstitialAd);
                loadPriceCompareToFloorPrice(mAdUnitId, pagInterstitialAd.getMediaExtraInfo(), extras, new CompareAdPrice() {
                    @Override
                    public void compareResult(boolean isFinalCompare, String bidSource, double price, double floorPrice) {
                        if (isFinalCompare) {
                            // For a zero load price, price here equals the floor price and
                            // bidSource is null.
                            mCallback.onInterstitialAdLoadSuccess(price, false, bidSource);

                        } else {
                            // Below floor: the loss is sent at the floor price, the cached ad is
                            // removed, and then the load fails. The order matters, because the
                            // loss needs the ad still in the map.
                            bidInterstitialResult(mAdUnitId, false, String.valueOf(floorPrice));
                            destroyInterstitialAd(mAdUnitId);
                            mCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError("Interstitial", mAdapterName, "load price < floor price"));
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the ad's price from mediaExtraInfo and the floor from extras, both under the key
     * price; both maps must be non-null. Each value defaults to "0" when absent or null and is
     * parsed as a double through toString. Example: price 1.5 with floor 2.0 gives
     * compareResult(false, "Bidding", 1.5, 2.0), while price 3 with floor 2 gives (true,
     * "Bidding", 3.0, 2.0).
     */
    public static void loadPriceCompareToFloorPrice(String adUnitId, Map<String, Object> mediaExtraInfo, Map<String, Object> extras, CompareAdPrice listener) {
        Object sourcePrice = "0";
        if (mediaExtraInfo.containsKey("price") && mediaExtraInfo.get("price") != null) {
            sourcePrice = mediaExtraInfo.get("price");
        }

        Object floorObj = "0";
        if(extras.containsKey("price") && extras.get("price") != null){
            floorObj = extras.get("price");
        }

        double loadPrice = 0;
        double floorPrice = 0;
        // If the ad price fails to parse, the floor is never parsed, so both stay 0 and the
        // zero-price path runs with floor 0. If only the floor fails to parse, the parsed load
        // price is compared against 0.
        try {
            loadPrice = Double.parseDouble(sourcePrice.toString());
            floorPrice = Double.parseDouble(floorObj.toString());
        } catch (NumberFormatException nfe) {
            AdLog.LogE(TAG, "NumberFormatException: " + nfe);
        }
        AdLog.LogD(TAG, "adUnitId = " + adUnitId + " load price = " + loadPrice + " floorPrice = " + floorPrice);
        // A zero or missing load price counts as a success with no bid source, and the floor is
        // reported as the price. Example: floor 2.0 gives compareResult(true, null, 2.0, 2.0).
        if (loadPrice == 0) {
            AdLog.LogD(TAG, "adUnitId = " + adUnitId + " load price = 0 load success execute waterfall");
            listener.compareResult(true, null, floorPrice, floorPrice);
        } else {
            // Uses >=, so a price equal to the floor passes. Example: 2.0 against 2.0 is a
            // success.
            boolean isCompareResult = loadPrice >= floorPrice;
            String bidSource = "Bidding";
            listener.compareResult(isCompareResult, bidSource, loadPrice, floorPrice);
        }

    }

    /**
     * Receives the asynchronous rewarded load result. It holds the map it was given, which
     * loadRvAd sets to the adapter's own mTTRvAds, plus the extras needed for the floor check.
     */
    public class InnerLoadRvAdListener implements PAGRewardedAdLoadListener {
        private RewardedVideoCallback mCallback;
        private String mCodeId;
        private ConcurrentMap<String, PAGRewardedAd> mTTRvAds;
        private Map<String, Object> extras;

        private InnerLoadRvAdListener(RewardedVideoCallback callback, String codeId, ConcurrentMap<String, PAGRewardedAd> ttRvAds, Map<String, Object> extras) {
            this.mCallback = callback;
            this.mCodeId = codeId;
            this.mTTRvAds = ttRvAds;
            this.extras = extras;
        }


        @Override
        public void onAdLoaded(PAGRewardedAd ad) {
            // A null ad is a load failure, and nothing is cached.
            if (ad == null) {
                if (mCallback != null) {
                    mCallback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError("Rewarded Video", "TikTokAdapter", "TikTok RewardedVideo load failed"));
                }
                return;
            }

            if (mCallback != null) {

                // Stored before the price check so that bidRewardedResult and
                // destroyRewardedVideo, which read the adapter's map, can find the ad if it falls
                // below the floor.
                mTTRvAds.put(mCodeId, ad);
                loadPriceCompareToFloorPrice(mCodeId, ad.getMediaExtraInfo(), extras, new CompareAdPrice() {
                    @Override
                    public void compareResult(boolean isFinalCompare, String bidSource, double price, double floorPrice) {
                        if (isFinalCompare) {
                            // Reports the price from the comparison, which is the floor for a zero
                            // load price.
                            mCallback.onRewardedVideoLoadSuccess(price, false, bidSource);
                        } else {
                            // Same order as the interstitial path: loss at the floor price, then
                            // removal, then the load failure.
                            bidRewardedResult(mCodeId, false, String.valueOf(floorPrice));
                            destroyRewardedVideo(mCodeId);
                            mCallback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError("Rewarded Video", "TikTokAdapter", "load price < floor price"));
                        }
                    }
                });
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (mCallback != null) {
                // SDK load errors keep their numeric code and message in the load error.
                mCallback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError("Rewarded Video", "TikTokAdapter", code, msg));
            }
        }

    }

    /**
     * Forwards playback events for one shown rewarded ad to its mediation callback. The class is
     * static and holds only that callback, so it keeps no link to the adapter's caches.
     */
    public static class InnerRvAdShowListener implements PAGRewardedAdInteractionListener {
        private RewardedVideoCallback callback;

        @Override
        public void onUserEarnedReward(PAGRewardItem rewardItem) {
            if (callback != null) {
                callback.onRewardedVideoAdRewarded();
            }
        }

        @Override
        public void onUserEarnedRewardFail(int code, String msg) {
            if (callback != null) {
                callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", "TikTokAdapter", "TikTok rewardedVideo play failed"));
            }
        }

        @Override
        public void onAdShowed() {
            if (callback != null) {
                callback.onRewardedVideoAdStarted();
                callback.onRewardedVideoAdShowSuccess();
            }
        }

        @Override
        public void onAdClicked() {
            if (callback != null) {
                callback.onRewardedVideoAdClicked();
            }
        }

        @Override
        public void onAdDismissed() {
            if (callback != null) {
                callback.onRewardedVideoAdClosed();
                callback.onRewardedVideoAdEnded();
            }
        }

        private InnerRvAdShowListener(RewardedVideoCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Forwards the interstitial's click, dismiss and show events one-to-one to the mediation
     * callback. A null callback makes each event a no-op.
     */
    public static class InnerAdInteractionListener implements PAGInterstitialAdInteractionListener {

        private InterstitialAdCallback mCallback;

        @Override
        public void onAdClicked() {
            if (mCallback != null) {
                mCallback.onInterstitialAdClicked();
            }
        }

        @Override
        public void onAdDismissed() {
            if (mCallback != null) {
                mCallback.onInterstitialAdClosed();
            }
        }

        @Override
        public void onAdShowed() {
            if (mCallback != null) {
                mCallback.onInterstitialAdShowSuccess();
            }
        }

        private InnerAdInteractionListener(InterstitialAdCallback callback) {
            this.mCallback = callback;
        }

    }
}
