// The Minovik mediation SDK (the project's own mediation): the base of its network adapters; each step does nothing until an adapter overrides it.
package com.minovik.sdk.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovik.sdk.InitCallback;
import com.minovik.sdk.ad.nativead.NativeAdView;

import java.util.Map;

/**
 * Subclasses supply a network id and override the format hooks they support; the public fields
 * below are read and written directly, not through accessors.
 */
public abstract class CustomAdsAdapter {
    /**
     * Uses the runtime class, so a subclass named PangleAdapter gets "PangleAdapter", not this
     * base's name.
     */
    public String mAdapterName = getClass().getSimpleName();
    /**
     * Set only by initAd, from the "AppKey" extra; stays null until a call carries that key.
     */
    public String mAppKey;
    public boolean testMode;
    /**
     * Boxed, so each of these two can be null as well as true or false; nothing in this class
     * reads or sets them.
     */
    public Boolean mUserConsent;
    public Boolean mAgeRestricted;

    public abstract int getAdNetworkId();

    public String getAdapterVersion() {
        return "";
    }

    public String getMediationVersion() {
        return "";
    }

    /** Takes the app key from the request's extras ("AppKey"), then inits the network's SDK. */
    public void initAd(Activity activity, Map<String, Object> extras, InitCallback callback) {
        // A null extras map is treated like one without the key; mAppKey then keeps whatever an
        // earlier call set.
        Object key = extras == null ? null : extras.get("AppKey");
        if (key != null) {
            // String.valueOf accepts any type, so a numeric key such as 12345 becomes "12345".
            mAppKey = String.valueOf(key);
        }
        // Runs even when no key was found, so initSdk may see a null mAppKey.
        initSdk(callback);
    }

    /**
     * With no override the callback is never called, so a caller waiting on init hears nothing.
     */
    public void initSdk(InitCallback callback) {
    }

    /** Null when the unit id can be used, else why not. */
    public String check(String adUnitId) {
        // TextUtils.isEmpty catches null and "", but a blank " " id passes as usable.
        return TextUtils.isEmpty(adUnitId) ? "adUnitId is empty" : null;
    }

    /** Null when the activity and unit id can be used, else why not. */
    public String check(Activity activity, String adUnitId) {
        // Checked before the unit id, so a finishing activity with an empty id reports the
        // activity message.
        if (activity == null || activity.isFinishing()) {
            return "activity is not available";
        }
        return check(adUnitId);
    }

    /** The "ad" label put over native ads, from the text in extras ("ad_label"). */
    public TextView getAdView(Map<String, Object> extras) {
        // A new TextView on each call, built on the application context rather than the activity.
        TextView label = new TextView(MediationUtil.getContext());
        Object text = extras == null ? null : extras.get("ad_label");
        // Missing label or null extras fall back to "AD"; any other value is turned into text, so
        // 1 becomes "1".
        label.setText(text == null ? "AD" : String.valueOf(text));
        return label;
    }

    public void initBannerAd(Activity activity, Map<String, Object> extras, BannerAdCallback callback) {
    }

    public void loadBannerAd(Activity activity, String adUnitId, Map<String, Object> extras, BannerAdCallback callback) {
    }

    public void bidBannerAd(Activity activity, String adUnitId, Map<String, Object> extras, BannerAdCallback callback) {
    }

    /**
     * Every bid-result hook gets its price as a string; parsing it is left to the adapter.
     */
    public void bidBannerResult(String adUnitId, boolean win, String price) {
    }

    /**
     * Each availability check answers false unless overridden, so a format the adapter lacks never
     * reports a ready ad.
     */
    public boolean isBannerAdAvailable(String adUnitId) {
        return false;
    }

    public void destroyBannerAd(String adUnitId) {
    }

    public void setAutoUpdate(Activity activity, String adUnitId, boolean auto) {
    }

    public void initNativeAd(Activity activity, Map<String, Object> extras, NativeAdCallback callback) {
    }

    public void loadNativeAd(Activity activity, String adUnitId, Map<String, Object> extras, NativeAdCallback callback) {
    }

    public void bidNativeResult(String adUnitId, boolean win, String price) {
    }

    public void registerNativeAdView(String adUnitId, NativeAdView adView, AdnAdInfo adInfo, Map<String, Object> extras, NativeAdCallback callback) {
    }

    /**
     * Native destroy also gets the adInfo, unlike the other formats' destroy hooks, which take
     * only the unit id.
     */
    public void destroyNativeAd(String adUnitId, AdnAdInfo adInfo) {
    }

    public void initInterstitialAd(Activity activity, Map<String, Object> extras, InterstitialAdCallback callback) {
    }

    public void loadInterstitialAd(Activity activity, String adUnitId, Map<String, Object> extras, InterstitialAdCallback callback) {
    }

    public void bidInterstitialResult(String adUnitId, boolean win, String price) {
    }

    public boolean isInterstitialAdAvailable(String adUnitId) {
        return false;
    }

    public void showInterstitialAd(Activity activity, String adUnitId, InterstitialAdCallback callback) {
    }

    public void destroyInterstitialAd(String adUnitId) {
    }

    public void initRewardedVideo(Activity activity, Map<String, Object> extras, RewardedVideoCallback callback) {
    }

    public void loadRewardedVideo(Activity activity, String adUnitId, Map<String, Object> extras, RewardedVideoCallback callback) {
    }

    public void bidRewardedResult(String adUnitId, boolean win, String price) {
    }

    public boolean isRewardedVideoAvailable(String adUnitId) {
        return false;
    }

    public void showRewardedVideo(Activity activity, String adUnitId, RewardedVideoCallback callback) {
    }

    public void destroyRewardedVideo(String adUnitId) {
    }

    public void initSplashAd(Activity activity, Map<String, Object> extras, SplashAdCallback callback) {
    }

    public void loadSplashAd(Activity activity, String adUnitId, Map<String, Object> extras, SplashAdCallback callback) {
    }

    public void bidSplashResult(String adUnitId, boolean win, String price) {
    }

    /**
     * Unlike the other show hooks, this one is given the container the splash should appear in.
     */
    public void showSplashAd(Activity activity, String adUnitId, ViewGroup container, SplashAdCallback callback) {
    }

    public void destroySplashAd(String adUnitId) {
    }

    /**
     * Floor prices arrive as strings along with the extras of the same load.
     */
    public void setBannerFloorPrice(Activity activity, String adUnitId, Map<String, Object> extras, String price) {
    }

    public void bidNativeAd(Activity activity, String adUnitId, Map<String, Object> extras, NativeAdCallback callback) {
    }

    public void setNativeFloorPrice(Activity activity, String adUnitId, Map<String, Object> extras, String price) {
    }

    public void initRewardedInterstitial(Activity activity, Map<String, Object> extras, RewardedInterstitialCallback callback) {
    }

    public void loadRewardedInterstitial(Activity activity, String adUnitId, Map<String, Object> extras, RewardedInterstitialCallback callback) {
    }

    public void showRewardedInterstitial(Activity activity, String adUnitId, RewardedInterstitialCallback callback) {
    }

    public void destroyRewardedInterstitial(String adUnitId) {
    }

    public void bidInterstitialAd(Activity activity, String adUnitId, Map<String, Object> extras, InterstitialAdCallback callback) {
    }

    public void setInterstitialFloorPrice(Activity activity, String adUnitId, Map<String, Object> extras, String price) {
    }

    public void bidSplashAd(Activity activity, String adUnitId, Map<String, Object> extras, SplashAdCallback callback) {
    }

    public void setSplashFloorPrice(Activity activity, String adUnitId, Map<String, Object> extras, String price) {
    }
}
