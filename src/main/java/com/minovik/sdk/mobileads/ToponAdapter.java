/*
 * Adapts the AT ad SDK (com.anythink packages) to the mediation layer's CustomAdsAdapter contract
 * for banner, interstitial, rewarded video, native and splash ads. The format init methods wrap
 * the base class's initAd and turn its InitCallback result into that format's init callback, while
 * initSdk starts the SDK with an id pair split from mAppKey. Each load creates or reuses one SDK
 * object per ad unit id, kept in concurrent maps, and SDK listener events are turned into
 * mediation callbacks, with eCPM and network type read from the top ad's info on load. Splash ads
 * reuse the native path: a loaded native ad is rendered by NativeAdRender into a factory-made view
 * and handed to the splash callback. Destroy methods drop map entries at once and release SDK
 * objects on the UI thread.
 */
package com.minovik.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.facebook.ads.AudienceNetworkAds;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.ad.nativead.NativeIconView;
import com.minovik.sdk.ad.nativead.NativeMediaView;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.CustomAdsAdapter;
import com.minovik.sdk.mediation.InterstitialAdCallback;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.mediation.RewardedVideoCallback;
import com.minovik.sdk.mediation.SplashAdCallback;
import com.soldaza.R;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.HandlerUtils;
import com.minovik.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ads.nativead.NativeAdFactory;

public class ToponAdapter extends CustomAdsAdapter {

    private final static String TAG = "ToponAdapter";
    /**
     * Rewarded video objects keyed by ad unit id; showRewardedVideo removes the entry, so each
     * shown ad is used once and the next load builds a new object.
     */
    private final ConcurrentHashMap<String, ATRewardVideoAd> rewardAds = new ConcurrentHashMap<>();
    /**
     * Interstitial objects keyed by ad unit id; unlike rewarded ads they stay in the map after
     * being shown and are dropped only by destroyInterstitialAd.
     */
    private final ConcurrentHashMap<String, ATInterstitial> interstitialAds = new ConcurrentHashMap<>();
    /**
     * Native loaders keyed by ad unit id, shared by the native and splash paths, so a native load
     * and a splash load for the same unit id reuse one ATNative.
     */
    private final ConcurrentHashMap<String, ATNative> nativeAds = new ConcurrentHashMap<>();
    /**
     * One ATNativeAdView wrapper per ad unit id, reused across registerNativeAdView calls and
     * destroyed in destroyNativeAd.
     */
    private ConcurrentHashMap<String, ATNativeAdView> nativeAdsViews = new ConcurrentHashMap<>();
    /**
     * Renderers cached per ad unit id so repeated registrations reuse one NativeAdRender and its
     * privacy label and AdChoices view state.
     */
    private ConcurrentHashMap<String, NativeAdRender> nativeAdRenders = new ConcurrentHashMap<>();//自渲染
    /**
     * Banner views keyed by ad unit id; an entry exists from the first loadBannerAd until
     * destroyBannerAd, whether or not an ad has loaded.
     */
    private final ConcurrentMap<String, ATBannerView> mBannerAds = new ConcurrentHashMap<>();

    @Override
    public void bidBannerAd(Activity activity, String adUnitId, Map<String, Object> extras, BannerAdCallback callback) {
        super.bidBannerAd(activity, adUnitId, extras, callback);
    }

    @Override
    public void bidBannerResult(String adUnitId, boolean isWin, String winPrice) {
        super.bidBannerResult(adUnitId, isWin, winPrice);
    }

    @Override
    public void destroyBannerAd(String adUnitId) {
        // The map entry is removed on the calling thread so availability checks see the banner
        // gone at once, while the view itself is destroyed later on the UI thread.
        super.destroyBannerAd(adUnitId);
        ATBannerView removed = mBannerAds.remove(adUnitId);
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (removed != null) {
                    removed.destroy();
                }
            }
        });
    }

    @Override
    public void destroyInterstitialAd(String adUnitId) {
        super.destroyInterstitialAd(adUnitId);
        // Only the reference is dropped; the ATInterstitial object gets no destroy call here.
        interstitialAds.remove(adUnitId);
    }

    @Override
    public void destroyNativeAd(String adUnitId, AdnAdInfo adInfo) {
        // An empty or null id returns before touching any map, since it cannot key a stored
        // loader.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        // All three native maps are cleared together so a later registerNativeAdView for this unit
        // builds a new wrapper and renderer instead of reusing released ones.
        ATNative atNative = nativeAds.remove(adUnitId);
        ATNativeAdView atNativeAdView = nativeAdsViews.remove(adUnitId);
        nativeAdRenders.remove(adUnitId);
        // The SDK ad and its view are released on the UI thread because they hold Android views;
        // the references were captured above, so the runnable works even though the maps are
        // already cleared.
        HandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (atNative != null) {
                    NativeAd nativeAd = atNative.getNativeAd();
                    if (nativeAd != null) {
                        nativeAd.destory();
                    }
                }
                if (atNativeAdView != null) {
                    atNativeAdView.destory();
                }
            }
        });
    }

    @Override
    public void destroyRewardedVideo(String adUnitId) {
        super.destroyRewardedVideo(adUnitId);
        rewardAds.remove(adUnitId);
    }

    @Override
    public void destroySplashAd(String adUnitId) {
        super.destroySplashAd(adUnitId);
        // Splash ads are native ads under the hood (see loadSplashAd), so tearing one down
        // releases the same native loader, wrapper view and renderer.
        destroyNativeAd(adUnitId, null);
    }

    @Override
    public String getMediationVersion() {
        return ATSDK.getSDKVersionName();
    }

    @Override
    public void initBannerAd(Activity activity, Map<String, Object> extras, BannerAdCallback callback) {
        // Each format's init follows the same shape: the shared initAd does the work and its
        // InitCallback outcome is turned into this format's init success or failure, with the
        // error text wrapped by AdapterErrorBuilder.
        super.initBannerAd(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onBannerAdInitFailed(AdapterErrorBuilder.buildInitError("Banner", mAdapterName, error.toString()));
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onBannerAdInitSuccess();
                }
            }
        });
    }

    @Override
    public void initInterstitialAd(Activity activity, Map<String, Object> extras, InterstitialAdCallback callback) {
        super.initInterstitialAd(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onInterstitialAdInitFailed(AdapterErrorBuilder.buildInitError("Interstitial", mAdapterName, error.toString()));
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInterstitialAdInitSuccess();
                }
            }
        });
    }

    @Override
    public void initNativeAd(Activity activity, Map<String, Object> extras, NativeAdCallback callback) {
        super.initNativeAd(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onNativeAdInitFailed(AdapterErrorBuilder.buildInitError("Native", mAdapterName, error.toString()));
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onNativeAdInitSuccess();
                }
            }
        });
    }

    @Override
    public void initRewardedVideo(Activity activity, Map<String, Object> extras, RewardedVideoCallback callback) {
        super.initRewardedVideo(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onRewardedVideoInitFailed(AdapterErrorBuilder.buildInitError("Rewarded Video", mAdapterName, error.toString()));
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onRewardedVideoInitSuccess();
                }
            }
        });
    }

    @Override
    public void initSdk(final InitCallback callback) {
        // mAppKey must hold two parts joined by '#', the app id first and the app key second; a
        // value with no '#' makes strings[1] throw ArrayIndexOutOfBoundsException.
        String[] strings = mAppKey.split("#");
        String appId = strings[0];
        String appKey = strings[1];

        // In test mode the SDK's integration check and network logging are turned on, and this
        // device's ANDROID_ID is registered as the bidding test device.
        if (testMode) {
            String mDeviceId = Settings.Secure.getString(MediationUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
//检查 TopOn SDK 集成情况
            ATSDK.integrationChecking(MediationUtil.getContext());
//打开网络日志
            ATSDK.setNetworkLogDebug(true);
//设置 bidding 测试设备
            ATSDK.setBiddingTestDevice(mDeviceId);
        }
        AdLog.LogD(TAG, "initSdk");
        boolean isInitialized = AudienceNetworkAds.isInitialized(MediationUtil.getContext());
        if (!isInitialized) {
            AdLog.LogD(TAG, "initSdk isInitialized = false");
            ATSDK.init(MediationUtil.getContext(), appId, appKey);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    @Override
    public void initSplashAd(Activity activity, Map<String, Object> extras, SplashAdCallback callback) {
        super.initSplashAd(activity, extras, callback);
        initAd(activity, extras, new InitCallback() {
            @Override
            public void onError(com.minovik.sdk.utils.Error error) {
                if (callback != null) {
                    callback.onSplashAdInitFailed(AdapterErrorBuilder.buildInitError("Splash", mAdapterName, error.toString()));
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSplashAdInitSuccess();
                }
            }
        });
    }

    @Override
    public boolean isBannerAdAvailable(String adUnitId) {
        // Availability here means only that loadBannerAd has created and stored a view for this
        // unit; whether an ad has finished loading into it is not checked.
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }

        if (!mBannerAds.containsKey(adUnitId)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isInterstitialAdAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }

        // Ready only when an object exists for this unit and the SDK reports an ad ready on it; an
        // unknown unit id returns false.
        ATInterstitial interstitialAd = interstitialAds.get(adUnitId);
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isRewardedVideoAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }

        // A rewarded ad removed by showRewardedVideo is absent from the map, so it reads as
        // unavailable right after it is shown.
        ATRewardVideoAd rewardedAd = rewardAds.get(adUnitId);
        if (rewardedAd != null && rewardedAd.isAdReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void loadBannerAd(Activity activity, String adUnitId, Map<String, Object> extras, BannerAdCallback callback) {
        super.loadBannerAd(activity, adUnitId, extras, callback);
        String errorMsg = check(adUnitId);
        // Besides the id check, banners need a live activity: a null or finishing activity also
        // ends the load with a load-check failure.
        if (!TextUtils.isEmpty(errorMsg) || activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Banner", mAdapterName, errorMsg));
            }
            return;
        }
        ATBannerView adView = mBannerAds.get(adUnitId);
        // The view is built and configured only on the first load for a unit; later loads reuse it
        // with its size and layout params unchanged, even if extras ask for a different size.
        if (adView == null) {
            adView = new ATBannerView(MediationUtil.getContext());
            adView.setPlacementId(adUnitId);
            Map<String, Object> localMap = new HashMap<>();

            // The banner description from extras picks the requested size in pixels sent to the
            // SDK as local extras; for example "LEADERBOARD" gives key_width 728 and key_height
            // 90, and any unlisted description falls back to 300 by 50, the same as "BANNER".
            String bannerSize = MediationUtil.getBannerDesc(extras);
            switch (bannerSize) {
                case "BANNER":
                    localMap.put("key_width", 300);
                    localMap.put("key_height", 50);
                    break;
                case "LEADERBOARD":
                    localMap.put("key_width", 728);
                    localMap.put("key_height", 90);
                    break;
                case "RECTANGLE"://MREC
                    localMap.put("key_width", 300);
                    localMap.put("key_height", 250);
                    break;
                default:
                    localMap.put("key_width", 300);
                    localMap.put("key_height", 50);
            }
            adView.setLocalExtra(localMap);
            adView.setLayoutParams(MediationUtil.getBannerLayoutParams(extras));
            mBannerAds.put(adUnitId, adView);
        }

        // A new listener is attached on every load, so results of this load go to this call's
        // callback and the listener can find the view again by adUnitId.
        TopOnBannerListener topOnBannerListener = new TopOnBannerListener(callback, adUnitId);
        adView.setBannerAdListener(topOnBannerListener);
        adView.loadAd();
    }

    @Override
    public void loadInterstitialAd(Activity activity, String adUnitId, Map<String, Object> extras, InterstitialAdCallback callback) {
        super.loadInterstitialAd(activity, adUnitId, extras, callback);
        String errorMsg = check(adUnitId);
        if (!TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, errorMsg));
            }
            return;
        }
        // An ad already ready for this unit is reported as loaded at once and no new request is
        // made.
        if (isInterstitialAdAvailable(adUnitId)) {
            if (callback != null) {
                callback.onInterstitialAdLoadSuccess(true, null);
            }
            return;
        }
        ATInterstitial interstitialAd = interstitialAds.get(adUnitId);
        // The listener is attached only when the object is first created, so it keeps the callback
        // from that first load; later loads for the same unit report their events to that first
        // callback.
        if (interstitialAd == null) {
            interstitialAd = new ATInterstitial(MediationUtil.getContext(), adUnitId);
            ATInterstitial finalInterstitialAd = interstitialAd;
            interstitialAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    if (callback != null) {
                        // A load event is confirmed by checking the ad status; when ready, the top
                        // ad's eCPM (0 without ad info) and its network type (null without ad
                        // info) are passed on, otherwise the load is reported as a load-check
                        // failure.
                        ATAdStatusInfo atAdStatusInfo = finalInterstitialAd.checkAdStatus();
                        if (atAdStatusInfo.isReady()) {
                            ATAdInfo atAdStatusInfoATTopAdInfo = atAdStatusInfo.getATTopAdInfo();
                            String ecpm = atAdStatusInfoATTopAdInfo != null ? atAdStatusInfoATTopAdInfo.getAdNetworkType() : null;
                            double maxEcpm = atAdStatusInfoATTopAdInfo != null ? atAdStatusInfoATTopAdInfo.getEcpm() : 0;
                            callback.onInterstitialAdLoadSuccess(maxEcpm, false, ecpm);
                        } else {
                            callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Interstitial", mAdapterName, "ad no load"));
                        }
                    }
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    if (callback != null) {
                        // The SDK's full error info becomes the message of the mediation error.
                        String errorMsg = adError.getFullErrorInfo();
                        // Load errors are passed through buildLoadError; video errors through
                        // buildInitError.
                        callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError("Interstitial", mAdapterName, errorMsg));
                    }
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onInterstitialAdClicked();
                    }
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo entity) {
                    // The SDK's show event is reported as a successful show.
                    if (callback != null) {
                        callback.onInterstitialAdShowSuccess();
                    }
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onInterstitialAdClosed();
                    }
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo entity) {

                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo entity) {

                }

                @Override
                public void onInterstitialAdVideoError(AdError error) {
                    if (callback != null) {
                        String errorMsg = error.getFullErrorInfo();
                        callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildInitError("Interstitial", mAdapterName, errorMsg));
                    }
                }
            });
            // The object is stored only after its listener is attached, so any ATInterstitial in
            // the map already has a listener.
            interstitialAds.put(adUnitId, interstitialAd);
        }
        // Runs for both new and reused objects; a reused object that is not ready loads again with
        // its original listener.
        interstitialAd.load();
    }

    @Override
    public void loadNativeAd(Activity activity, String adUnitId, Map<String, Object> extras, NativeAdCallback callback) {
        super.loadNativeAd(activity, adUnitId, extras, callback);
        String errorMsg = check(adUnitId);
        if (!TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Native", mAdapterName, errorMsg));
            }
            return;
        }
        // A fresh listener carrying this call's callback is set on every load, including on a
        // reused ATNative, so the latest caller gets the result; the splash slot is null so
        // results route to the native callback.
        ATNativeListener atNativeListener = new ATNativeListener(adUnitId, callback, null);
        ATNative atNative = nativeAds.get(adUnitId);
        if (atNative == null) {
            atNative = new ATNative(MediationUtil.getContext(), adUnitId, atNativeListener);
            nativeAds.put(adUnitId, atNative);
        } else {
            atNative.setAdListener(atNativeListener);
        }
        // The load result arrives in ATNativeListener, which reads the ad back from nativeAds by
        // adUnitId.
        atNative.makeAdRequest();
    }

    @Override
    public void loadRewardedVideo(Activity activity, String adUnitId, Map<String, Object> extras, RewardedVideoCallback callback) {
        super.loadRewardedVideo(activity, adUnitId, extras, callback);
        String errorMsg = check(adUnitId);
        if (!TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, errorMsg));
            }
            return;
        }
        // As with interstitials, a ready ad short-circuits the load with an immediate success and
        // no new request.
        if (isRewardedVideoAvailable(adUnitId)) {
            if (callback != null) {
                callback.onRewardedVideoLoadSuccess(true, null);
            }
            return;
        }
        ATRewardVideoAd atRewardVideoAd = rewardAds.get(adUnitId);
        // The listener is bound with this call's callback only when a new object is made; since
        // showing removes the object, the load after each show binds the callback passed to that
        // load.
        if (atRewardVideoAd == null) {
            atRewardVideoAd = new ATRewardVideoAd(MediationUtil.getContext(), adUnitId);
            ATRewardVideoAd finalRewardedAd = atRewardVideoAd;
            atRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onReward(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onRewardedVideoAdRewarded();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                    if (callback != null) {
                        // The play-start event is reported both as a show success and as the video
                        // start, in that order.
                        callback.onRewardedVideoAdShowSuccess();
                        callback.onRewardedVideoAdStarted();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onRewardedVideoAdEnded();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo entity) {
                    if (callback != null) {
                        String errorMsg = error.getFullErrorInfo();
                        callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, errorMsg));
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onRewardedVideoAdClosed();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                    if (callback != null) {
                        callback.onRewardedVideoAdClicked();
                    }
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    if (callback != null) {
                        // The ad status is read from the object the listener was attached to;
                        // ready yields eCPM and network type from the top ad info, or 0 and null
                        // when there is none.
                        ATAdStatusInfo atAdStatusInfo = finalRewardedAd.checkAdStatus();
                        if (atAdStatusInfo.isReady()) {
                            ATAdInfo atAdStatusInfoATTopAdInfo = atAdStatusInfo.getATTopAdInfo();
                            double maxEcpm = atAdStatusInfoATTopAdInfo != null ? atAdStatusInfoATTopAdInfo.getEcpm() : 0;
                            String ecpm = atAdStatusInfoATTopAdInfo != null ? atAdStatusInfoATTopAdInfo.getAdNetworkType() : null;
                            callback.onRewardedVideoLoadSuccess(maxEcpm, false, ecpm);
                        } else {
                            callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Rewarded Video", mAdapterName, "ad no load"));
                        }

                    }
                }

                // Load failures are passed through buildLoadError, while load-check failures use
                // buildLoadCheckError.
                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    if (callback != null) {
                        String errorMsg = adError.getFullErrorInfo();
                        callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError("Rewarded Video", mAdapterName, errorMsg));
                    }
                }
            });
            // Stored after the listener is set, so a concurrent show or availability check never
            // sees an object without one.
            rewardAds.put(adUnitId, atRewardVideoAd);
        }
        atRewardVideoAd.load();
    }

    @Override
    public void loadSplashAd(Activity activity, String adUnitId, Map<String, Object> extras, SplashAdCallback callback) {
        super.loadSplashAd(activity, adUnitId, extras, callback);
        String errorMsg = check(adUnitId);
        if (!TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                callback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Splash", mAdapterName, errorMsg));
            }
            return;
        }
        // Splash uses the native loader with only the splash callback set, so ATNativeListener
        // renders the loaded ad into a splash view rather than handing it back raw.
        ATNativeListener atNativeListener = new ATNativeListener(adUnitId, null, callback);
        ATNative atNative = nativeAds.get(adUnitId);
        if (atNative == null) {
            atNative = new ATNative(MediationUtil.getContext(), adUnitId, atNativeListener);
            nativeAds.put(adUnitId, atNative);
        } else {
            // The splash listener replaces any native listener left on a shared ATNative from an
            // earlier load of the same unit id.
            atNative.setAdListener(atNativeListener);
        }
        atNative.makeAdRequest();
    }

    @Override
    public void registerNativeAdView(String adUnitId, NativeAdView nativeAdView, AdnAdInfo adnAdInfo, Map<String, Object> extras, NativeAdCallback callback) {
        // The public entry registers a plain native ad, so the splash callback slot is null and
        // events go to the native callback.
        registerNativeAdView(adUnitId, nativeAdView, adnAdInfo, extras, callback, null);
    }

    private void registerNativeAdView(String adUnitId, NativeAdView nativeAdView, AdnAdInfo adnNativeAd, Map<String, Object> extras, NativeAdCallback nativeAdRenderCallback, SplashAdCallback splashAdCallback) {
        AdLog.LogD(TAG, "Native registerNativeAdView: " + adUnitId);
        // Nothing is registered without both a target view and ad info; the call returns silently
        // and no callback fires.
        if (nativeAdView == null || adnNativeAd == null) {
            return;
        }
        // The target view is taken out of any current parent first; callers attach it again
        // afterwards.
        if (nativeAdView.getParent() != null) {
            ViewParent parent = nativeAdView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(nativeAdView);
            }
        }
        // The ad info must hold the SDK NativeAd put there by ATNativeListener; any other object
        // makes this cast throw ClassCastException.
        NativeAd nativeAd = (NativeAd) adnNativeAd.getAdnNativeAd();
        //监听
        nativeAd.setNativeEventListener(new NativeAdListener(nativeAdRenderCallback, splashAdCallback));

        //将所有控件添加到自定义控件中
        RelativeLayout customView = new RelativeLayout(nativeAdView.getContext());
        int childCount = nativeAdView.getChildCount();
        // 先记下所有子控件，移除时下标不会错位
        View[] children = new View[childCount];
        for (int i = 0; i < childCount; i++) {
            children[i] = nativeAdView.getChildAt(i);
        }
        for (View childAt : children) {
            if (childAt != null) {
                // An ATNativeAdView child, such as the wrapper added by an earlier registration,
                // is left where it is instead of being moved into customView; that wrapper is
                // detached below.
                if (!(childAt instanceof ATNativeAdView)) {
                    nativeAdView.removeView(childAt);
                    customView.addView(childAt);
                }
            }
        }

        ATNativeAdView atAdView = nativeAdsViews.get(adUnitId);
        if (atAdView == null) {
            atAdView = new ATNativeAdView(MediationUtil.getContext());
            nativeAdsViews.put(adUnitId, atAdView);
        }
        // The cached wrapper may still sit in the view it was added to last time, and must leave
        // it before being added to nativeAdView again.
        if (atAdView.getParent() != null) {
            ViewGroup atAdViewParent = (ViewGroup) atAdView.getParent();
            atAdViewParent.removeView(atAdView);
        }
        // Old rendered content is cleared so the renderer's view is the wrapper's only content
        // after rendering.
        atAdView.removeAllViews();
        // The renderer is cached per ad unit; when a different NativeAdView is registered it is
        // pointed at the customView, NativeAdView and extras built here.
        NativeAdRender adRenderer = nativeAdRenders.get(adUnitId);
        if (adRenderer == null) {
            //自渲染
            adRenderer = new NativeAdRender(customView, nativeAdView, extras);
            nativeAdRenders.put(adUnitId, adRenderer);
        } else if (adRenderer.adView != nativeAdView) {
            adRenderer.nativeAdView = customView;
            adRenderer.adView = nativeAdView;
            adRenderer.extras = extras;
        }
        // Rendering fills the wrapper through the renderer, whose createView supplies customView;
        // then prepare is called on the wrapper; only after both is the wrapper put inside the
        // caller's NativeAdView, which ends up holding the wrapper with the moved children inside
        // it.
        nativeAd.renderAdView(atAdView, adRenderer);
        nativeAd.prepare(atAdView);
        nativeAdView.addView(atAdView);
    }

    @Override
    public void setAutoUpdate(Activity activity, String adUnitId, boolean isAutoUpdate) {
        super.setAutoUpdate(activity, adUnitId, isAutoUpdate);
    }

    @Override
    public void showInterstitialAd(Activity activity, String adUnitId, InterstitialAdCallback callback) {
        super.showInterstitialAd(activity, adUnitId, callback);
        // The two-argument check covers the activity as well as the ad unit id; any message it
        // returns ends the show with a show failure.
        String errorMsg = check(activity, adUnitId);
        if (!TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, errorMsg));
            }
            return;
        }
        ATInterstitial interstitialAd = interstitialAds.get(adUnitId);
        if (interstitialAd != null) {
            // The SDK object is kept in the map after showing, so the same ATInterstitial is
            // reused by the next load for this unit.
            interstitialAd.show(activity);
        } else {
            if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError("Interstitial", mAdapterName, adUnitId + " Ad Not load"));
            }
        }
    }

    @Override
    public void showRewardedVideo(Activity activity, String adUnitId, RewardedVideoCallback callback) {
        super.showRewardedVideo(activity, adUnitId, callback);
        String errorMsg = check(activity, adUnitId);
        if (!TextUtils.isEmpty(errorMsg)) {
            if (callback != null) {
                callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, errorMsg));
            }
            return;
        }
        // The ad is taken out of the map before showing, which makes it unavailable at once and
        // makes the next load build a new object.
        ATRewardVideoAd rewardedAd = rewardAds.remove(adUnitId);
        if (rewardedAd != null) {
            rewardedAd.show(activity);
        } else {
            if (callback != null) {
                callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, "ad not load"));
            }
        }
    }

    @Override
    public void showSplashAd(Activity activity, String adUnitId, ViewGroup container, SplashAdCallback callback) {
        super.showSplashAd(activity, adUnitId, container, callback);
    }

    @Override
    public int getAdNetworkId() {
        // This id is stamped as the type of every AdnAdInfo built in ATNativeListener.
        return 14;
    }

    @Override
    public String getAdapterVersion() {
        return "";
    }

    /**
     * Bridges one banner load's SDK events to the mediation BannerAdCallback; it holds the unit id
     * so it can fetch the banner view from mBannerAds when an event arrives.
     */
    public class TopOnBannerListener implements ATBannerListener {

        private BannerAdCallback callback;
        private String adUnitId;

        public TopOnBannerListener(BannerAdCallback callback, String adUnitId) {
            this.callback = callback;
            this.adUnitId = adUnitId;
        }

        @Override
        public void onBannerFailed(AdError adError) {
            // A null error still yields a failure callback, with an empty message.
            String errorMsg = "";
            if (adError != null) {
                errorMsg = adError.getFullErrorInfo();
            }
            AdLog.LogD(TAG, "Banner onAdLoadFailed: " + errorMsg);
            if (callback != null) {
                callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadError("Banner", mAdapterName, errorMsg));
            }
        }

        @Override
        public void onBannerLoaded() {
            AdLog.LogD(TAG, "Banner onAdLoaded.");
            // The view is read back from the map, so a banner destroyed before the load finished
            // is reported as a load-check failure instead of a success.
            ATBannerView atBannerView = mBannerAds.get(adUnitId);
            if (callback != null) {
                if (atBannerView != null) {
                    ATAdStatusInfo atAdStatusInfo = atBannerView.checkAdStatus();
                    // Success hands the view itself to the callback together with the top ad's
                    // eCPM and network type (0 and null without ad info); a view that is not ready
                    // falls through to the load-check failure below.
                    if (atAdStatusInfo.isReady()) {
                        ATAdInfo atAdStatusInfoATTopAdInfo = atAdStatusInfo.getATTopAdInfo();
                        double maxEcpm = atAdStatusInfoATTopAdInfo != null ? atAdStatusInfoATTopAdInfo.getEcpm() : 0;
                        String ecpm = atAdStatusInfoATTopAdInfo != null ? atAdStatusInfoATTopAdInfo.getAdNetworkType() : null;
                        callback.onBannerAdLoadSuccess(atBannerView, maxEcpm, false, ecpm);
                        return;
                    }
                }
                callback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Banner", mAdapterName, "ad no load"));
            }
        }

        @Override
        public void onBannerShow(ATAdInfo entity) {
            AdLog.LogD(TAG, "Banner onAdDisplayed: " + entity);
            if (callback != null) {
                callback.onBannerAdImpression();
            }
        }

        @Override
        public void onBannerClose(ATAdInfo entity) {
            AdLog.LogD(TAG, "Banner onAdHidden: " + entity);
            //从父布局移除
            ATBannerView adView = mBannerAds.get(adUnitId);
            if (adView != null) {
                if (adView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    parent.removeView(adView);
                }
            }
        }

        @Override
        public void onBannerAutoRefreshFail(AdError adError) {
            // Auto-refresh results are only logged; no mediation callback is fired for them.
            AdLog.LogD(TAG, "Banner AutoRefreshFail: " + adError);
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo entity) {
            AdLog.LogD(TAG, "Banner AutoRefreshed: " + entity);
        }

        @Override
        public void onBannerClicked(ATAdInfo entity) {
            AdLog.LogD(TAG, "Banner onAdClicked: " + entity);
            if (callback != null) {
                callback.onBannerAdAdClicked();
            }
        }
    }


    /**
     * Receives the outcome of one ATNative request and routes it to either the native or the
     * splash callback; when both are set the native callback wins, and load paths in this adapter
     * set only one.
     */
    public class ATNativeListener implements ATNativeNetworkListener {
        private final String adUnitId;
        private NativeAdCallback callback;
        private SplashAdCallback splashAdCallback;

        public ATNativeListener(String adUnitId, NativeAdCallback callback, SplashAdCallback splashAdCallback) {
            this.adUnitId = adUnitId;
            this.callback = callback;
            this.splashAdCallback = splashAdCallback;
        }

        @Override
        public void onNativeAdLoaded() {
            AdLog.LogD(TAG, "Native onAdLoaded.");
            // The loader is read from nativeAds by id, so a loader destroyed while its request was
            // in flight is reported as a load-check failure.
            ATNative atNative = nativeAds.get(adUnitId);
            if (atNative == null) {
                if (callback != null) {
                    callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Native", mAdapterName, "ad no load"));
                } else if (splashAdCallback != null) {
                    splashAdCallback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Splash", mAdapterName, "ad no load"));
                }
                return;
            }
            // Both a ready status and a non-null NativeAd are required; either missing gives the
            // same "ad no load" failure on whichever callback is set.
            boolean atNativeAdReady = atNative.checkAdStatus().isReady();
            NativeAd nativeAd = atNative.getNativeAd();
            if (!atNativeAdReady || nativeAd == null) {
                if (callback != null) {
                    callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Native", mAdapterName, "ad no load"));
                } else if (splashAdCallback != null) {
                    splashAdCallback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Splash", mAdapterName, "ad no load"));
                }
                return;
            }

            // Network type and eCPM come from the ad's own info, falling back to null and 0 when
            // the SDK gives none.
            String ecpm = nativeAd.getAdInfo() != null ? nativeAd.getAdInfo().getAdNetworkType() : null;
            double maxEcpm = nativeAd.getAdInfo() != null ? nativeAd.getAdInfo().getEcpm() : 0;

            AdnAdInfo adInfo = new AdnAdInfo();
            adInfo.setAdnNativeAd(nativeAd);
            adInfo.setType(getAdNetworkId());
            // Marked as not template-rendered, meaning the ad's assets are laid out by
            // NativeAdRender in registerNativeAdView.
            adInfo.setTemplateRender(false);
            // For native loads the ad goes back to the caller to render. For splash loads it is
            // rendered here into a factory-made splash view, which the splash callback then gets
            // as the loaded ad.
            if (callback != null) {
                callback.onNativeAdLoadSuccess(adInfo, maxEcpm, false, ecpm);
            } else if (splashAdCallback != null) {
                NativeAdView splashAdView = NativeAdFactory.createSplashNativeAd(MediationUtil.getContext(), adInfo);
                // The splash view is registered with null extras and only the splash callback, so
                // the privacy label gets null extras and impressions and clicks become splash
                // events.
                registerNativeAdView(adUnitId, splashAdView, adInfo, null, null, splashAdCallback);
                splashAdCallback.onSplashAdLoadSuccess(splashAdView, maxEcpm, false, ecpm);
            }
        }

        @Override
        public void onNativeAdLoadFail(AdError adError) {
            AdLog.LogD(TAG, "Native LoadFail: " + adError);
            if (callback != null) {
                // Network load failures are reported through buildLoadCheckError with the SDK's
                // full error info, for both the native and splash paths.
                callback.onNativeAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Native", mAdapterName, adError.getFullErrorInfo()));
            } else if (splashAdCallback != null) {
                splashAdCallback.onSplashAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError("Splash", mAdapterName, adError.getFullErrorInfo()));
            }
        }
    }


    /**
     * Turns impression and click events of a registered native ad into native or splash callbacks;
     * a splash impression is reported as the splash ad being shown, and video events are ignored.
     */
    public class NativeAdListener implements ATNativeEventListener {
        private NativeAdCallback callback;
        private SplashAdCallback splashAdCallback;


        public NativeAdListener(NativeAdCallback callback, SplashAdCallback splashAdCallback) {
            this.callback = callback;
            this.splashAdCallback = splashAdCallback;

        }

        @Override
        public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
            if (callback != null) {
                AdLog.LogD(TAG, "Native onAdImpressed.");
                callback.onNativeAdImpression();
            } else if (splashAdCallback != null) {
                AdLog.LogD(TAG, "Splash onAdImpressed.");
                splashAdCallback.onSplashAdShowSuccess();
            }
        }

        @Override
        public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
            if (callback != null) {
                AdLog.LogD(TAG, "Native onAdClicked.");
                callback.onNativeAdAdClicked();
            } else if (splashAdCallback != null) {
                AdLog.LogD(TAG, "Splash onAdClicked.");
                splashAdCallback.onSplashAdAdClicked();
            }
        }

        @Override
        public void onAdVideoStart(ATNativeAdView view) {

        }

        @Override
        public void onAdVideoEnd(ATNativeAdView view) {

        }

        @Override
        public void onAdVideoProgress(ATNativeAdView view, int progress) {

        }
    }

    /**
     * Lays the SDK ad's assets into the caller's layout: createView returns the RelativeLayout
     * holding the caller's views, and renderAdView fills its media, icon, text and button views
     * and adds the privacy label and AdChoices icon.
     */
    public class NativeAdRender implements ATNativeAdRenderer<CustomNativeAd> {

        /**
         * The RelativeLayout built in registerNativeAdView that holds the caller's original child
         * views; despite its name it is not the NativeAdView itself.
         */
        private RelativeLayout nativeAdView;
        /**
         * The caller's NativeAdView; compared by reference in registerNativeAdView to decide
         * whether the cached renderer must be repointed, and used for its call-to-action view.
         */
        private NativeAdView adView;
        private Map<String, Object> extras;
        /**
         * Views added by the previous render, kept so the next render can remove them before
         * adding new ones.
         */
        private View privacyLabel;
        private View adChoiceView;

        public NativeAdRender(RelativeLayout nativeAdView, NativeAdView adView, Map<String, Object> extras) {
            this.nativeAdView = nativeAdView;
            this.adView = adView;
            this.extras = extras;
        }

        @Override
        public View createView(Context context, int networkType) {
            AdLog.LogD(TAG, "Native createView.");
            // The same RelativeLayout is returned on every call, so the ad's views are always
            // drawn inside the caller's own layout.
            return nativeAdView;
        }

        private void detach(View view) {
            // Only views whose parent is a ViewGroup are detached; a null view or one with no
            // parent is left alone.
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        @Override
        public void renderAdView(View view, CustomNativeAd nativeAd) {
            AdLog.LogD(TAG, "Native renderAdView.");

            // The views are looked up by id inside the caller's layout; the media, icon, title and
            // description views must exist because they are used without null checks, while ad_btn
            // may be missing.
            NativeMediaView adMediaContent = nativeAdView.findViewById(R.id.ad_media);
            NativeIconView adIcon = nativeAdView.findViewById(R.id.ad_icon_media);
            TextView adTitle = nativeAdView.findViewById(R.id.ad_title);
            TextView adContent = nativeAdView.findViewById(R.id.ad_desc);
            Button adCallToAction = nativeAdView.findViewById(R.id.ad_btn);
            adMediaContent.removeAllViews();

            // The SDK's media view is requested at the media container's current width; if it
            // already has a parent it is moved so it can fill the container.
            View mediaView = nativeAd.getAdMediaView(adMediaContent, adMediaContent.getWidth());
            if (mediaView != null) {
                if (mediaView.getParent() != null) {
                    ViewGroup mediaParent = (ViewGroup) mediaView.getParent();
                    mediaParent.removeView(mediaView);
                }
                adMediaContent.addView(mediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                //addMainView
                ATNativeImageView mainImageView = new ATNativeImageView(MediationUtil.getContext());
                mainImageView.setImage(nativeAd.getMainImageUrl());
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mainImageView.setLayoutParams(layoutParams2);
                adMediaContent.addView(mainImageView, layoutParams2);
            }
            adIcon.removeAllViews();
            View adIconView = nativeAd.getAdIconView();
            if (adIconView != null) {
                adIcon.addView(adIconView);
            } else {
                ATNativeImageView iconImageView = new ATNativeImageView(MediationUtil.getContext());
                adIcon.addView(iconImageView);
                iconImageView.setImage(nativeAd.getIconImageUrl());
            }
            // A new privacy label, and an AdChoices icon if present, are added on every render;
            // the ones from an earlier render are removed first.
            detach(privacyLabel);
            detach(adChoiceView);
            // Cleared here so that when this ad has no AdChoices URL, the next render does not try
            // to detach a view from an older ad.
            adChoiceView = null;
            TextView privacyView = getAdView(extras);
            privacyLabel = privacyView;
            nativeAdView.addView(privacyView);
            // The privacy label and AdChoices icon are brought to the front so they draw above the
            // caller's views in the RelativeLayout.
            privacyView.bringToFront();
            String adChoiceIconUrl = nativeAd.getAdChoiceIconUrl();
            if (!TextUtils.isEmpty(adChoiceIconUrl)) {
                ATNativeImageView nativeImageView = new ATNativeImageView(MediationUtil.getContext());
                // The AdChoices icon is sized at 80 by 35 in raw pixels and pinned to the top
                // right with a 5dp top and right margin converted to pixels.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(80, 35);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.topMargin = Utils.dp2px(MediationUtil.getContext(), 5.0f);
                layoutParams.rightMargin = Utils.dp2px(MediationUtil.getContext(), 5.0f);
                nativeImageView.setLayoutParams(layoutParams);
                nativeImageView.setImage(adChoiceIconUrl);
                nativeAdView.addView(nativeImageView);
                adChoiceView = nativeImageView;
                nativeImageView.bringToFront();
            }
            // Title and description text are set directly, so the layout must include the ad_title
            // and ad_desc views.
            adTitle.setText(nativeAd.getTitle());
            adContent.setText(nativeAd.getDescriptionText());
            // When the layout has no ad_btn, the text goes to the NativeAdView's call-to-action
            // view, but only if that view is a Button; when ad_btn exists its text is set directly.
            if (adCallToAction == null) {
                View callToActionView = adView.getCallToActionView();
                if (callToActionView instanceof Button) {
                    Button cta = (Button) callToActionView;
                    cta.setText(nativeAd.getCallToActionText());
                }
            } else {
                adCallToAction.setText(nativeAd.getCallToActionText());
            }
        }
    }
}
