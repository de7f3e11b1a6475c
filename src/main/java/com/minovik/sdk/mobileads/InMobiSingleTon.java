/*
 * Wraps the InMobi ad SDK behind one process-wide instance that keeps banner, interstitial,
 * rewarded video and native ad objects in maps keyed by ad unit id string. The bid methods build
 * SDK objects on the UI thread and preload them. The listener classes store an object in its map
 * only when the fetch (or, for native, the load) succeeds. The load, availability and show methods
 * later look it up by the same id, so they have no effect for an id until that callback has run.
 * Events go out through callbacks set on this instance, and ids must be numeric because they are
 * parsed as long values.
 */
package com.minovik.sdk.mobileads;

import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.minovik.sdk.ad.banner.AdSize;
import com.minovik.sdk.mediation.AdapterErrorBuilder;
import com.minovik.sdk.mediation.BannerAdCallback;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.utils.AdLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Single shared adapter object. Callers reach it only through getInstance, because the constructor
 * is private.
 */
public class InMobiSingleTon {

    private static final String TAG = "InMobiSingleTon";
    /**
     * The description strings that getAdSize compares against AdSize.getDescription to pick a
     * banner size.
     */
    private static final String DESC_SMART = "SMART";
    private static final String DESC_RECTANGLE = "RECTANGLE";
    private static final String DESC_LEADERBOARD = "LEADERBOARD";

    /**
     * These maps are static so that the static nested listener classes can write to them. The
     * listeners' success callbacks fill them, and the remove, destroy and bid methods clear them.
     */
    private static ConcurrentMap<String, InMobiInterstitial>
            mInterstitialAds;
    private static ConcurrentMap<String, InMobiInterstitial>
            mRewardAds;
    private static ConcurrentMap<String, InMobiNative>
            mNativeAds;
    /**
     * Bid callbacks per ad unit id, changed only through addBidCallback and removeBidCallback.
     */
    private final ConcurrentMap<String, InMobiBidCallback>
            mBidCallbacks;
    /**
     * Error text per ad unit id, read by getError.
     */
    private final ConcurrentMap<String, String>
            mBidError;
    /**
     * Per-id banner callbacks that BnListener uses to forward clicks and displays.
     */
    private final ConcurrentMap<String, InMobiBannerCallback>
            mBannerCallbacks;
    /**
     * Banners whose fetch succeeded, keyed by ad unit id, so isBannerAdAvailable and loadBanner
     * can find them.
     */
    private ConcurrentMap<String, InMobiBanner>
            mBanderAds = new ConcurrentHashMap<>();
    /**
     * BnListener calls this without a null check, so it must be set before bidBanner triggers any
     * fetch callback.
     */
    private BannerAdCallback mBannerAdCallback;
    private NativeAdCallback mNativeAdCallback;
    /**
     * Read by the static IsListener and RvListener through getInstance(). While this is null,
     * their events are only logged.
     */
    private InMobiInterstitialCallback mInterstitialAdCallback;
    private InMobiVideoCallback mVideoAdCallback;

    /**
     * Runs once, when ImHolder first initialises INSTANCE, and creates the maps that the
     * constructor assigns.
     */
    private InMobiSingleTon() {
        mInterstitialAds = new ConcurrentHashMap<>();
        mRewardAds = new ConcurrentHashMap<>();
        mNativeAds = new ConcurrentHashMap<>();
        mBidCallbacks = new ConcurrentHashMap<>();
        mBidError = new ConcurrentHashMap<>();
        mBannerCallbacks = new ConcurrentHashMap<>();
    }

    /**
     * Returns {width, height} in dp. For example, a null AdSize gives 320x50, RECTANGLE gives
     * 300x250, and SMART on a large screen gives 728x90. Any unmatched description falls back to
     * 320x50.
     */
    private int[] getAdSize(AdSize adSize) {
        if (adSize == null) {
            return new int[]{320, 50};
        } else {
            String des = adSize.getDescription();
            switch (des) {
                case DESC_SMART:
                    // SMART is the only case that depends on the device: a large screen gets the
                    // leaderboard size and any other screen gets the standard banner.
                    if (MediationUtil.isLargeScreen(MediationUtil.getContext())) {
                        return new int[]{728, 90};
                    } else {
                        return new int[]{320, 50};
                    }
                case DESC_LEADERBOARD:
                    return new int[]{728, 90};
                case DESC_RECTANGLE:
                    return new int[]{300, 250};
                default:
                    return new int[]{320, 50};
            }
        }
    }

    /**
     * The holder class is initialised on first access, and the JVM runs that initialisation once,
     * so every caller gets the same instance.
     */
    public static InMobiSingleTon getInstance() {
        return ImHolder.INSTANCE;
    }

    /**
     * An empty id or a null callback is ignored. A second registration for the same id replaces
     * the first.
     */
    public void addBannerListener(String adUnitId, InMobiBannerCallback inMobiBannerCallback) {
        if (!TextUtils.isEmpty(adUnitId) && inMobiBannerCallback != null) {
            mBannerCallbacks.put(adUnitId, inMobiBannerCallback);
        }
    }

    /**
     * Same rules as addBannerListener: empty ids and null callbacks are skipped, and a later
     * callback for an id overwrites the earlier one.
     */
    public void addBidCallback(String adUnitId, InMobiBidCallback bidCallback) {
        if (!TextUtils.isEmpty(adUnitId) && bidCallback != null) {
            mBidCallbacks.put(adUnitId, bidCallback);
        }
    }

    /**
     * Builds a fresh banner and only preloads it. The banner enters mBanderAds when
     * BnListener.onAdFetchSuccessful fires, and loadBanner must be called afterwards to finish
     * loading.
     */
    public void bidBanner(final String adUnitId, final AdSize adSize) {
        MediationUtil.runOnUiThread(new Runnable() {
            public void run() {
                // Any banner already stored for this id is destroyed first, so only one SDK banner
                // per id is kept.
                InMobiBanner remove = mBanderAds.remove(adUnitId);
                if (remove != null) {
                    remove.destroy();
                }

                // Long.parseLong throws NumberFormatException for a non-numeric id, and the throw
                // happens inside this UI-thread task.
                InMobiBanner mInMobiBanner = new InMobiBanner(MediationUtil.getContext(),
                        Long.parseLong(adUnitId));

                // Each banner gets its own BnListener bound to this id, so its callbacks write
                // back under the same key.
                int[] size = getAdSize(adSize);
                mInMobiBanner.setListener(new BnListener(adUnitId));
                mInMobiBanner.setBannerSize(size[0], size[1]);
                // The same refresh interval that setAutoUpdate(true) restores.
                mInMobiBanner.setRefreshInterval(60);

                // getAdSize returns dp values, which dip2px converts to pixels for the layout. For
                // example, RECTANGLE becomes a 300x250 dp view centred in its parent.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        MediationUtil.dip2px(MediationUtil.getContext(), size[0]),
                        MediationUtil.dip2px(MediationUtil.getContext(), size[1]));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                mInMobiBanner.setLayoutParams(layoutParams);
                // Preload asks for a bid. The outcome arrives in BnListener.onAdFetchSuccessful or
                // onAdFetchFailed.
                mInMobiBanner.getPreloadManager().preload();
            }
        });
    }

    /**
     * The caller supplies an IsListener subclass built with the same id. That listener stores the
     * object in mInterstitialAds when the fetch succeeds, and until then loadInterstitial and
     * showInterstitial find nothing.
     */
    public void bidInterstitial(final String adUnitId, IsListener listener) {
        MediationUtil.runOnUiThread(() -> {
            final InMobiInterstitial mInMobiInter = new InMobiInterstitial(MediationUtil.getContext(),
                    Long.parseLong(adUnitId), listener);
            mInMobiInter.getPreloadManager().preload();
        });
    }

    public void bidRewardedVideo(final String adUnitId, RvListener listener) {
        MediationUtil.runOnUiThread(() -> {
            // The old entry is dropped first, so isRewardedVideoAvailable reports false until the
            // new RvListener fetch succeeds.
            mRewardAds.remove(adUnitId);
            final InMobiInterstitial mInMobiInter = new InMobiInterstitial(MediationUtil.getContext(),
                    Long.parseLong(adUnitId), listener);
            mInMobiInter.getPreloadManager().preload();
        });
    }

    /**
     * The listener and map entry are removed at once on the calling thread, so later lookups miss
     * immediately. The SDK destroy call is posted to the UI thread.
     */
    public void destroyBanner(final String mAdUnitId) {
        removeBannerListener(mAdUnitId);
        final InMobiBanner remove = mBanderAds.remove(mAdUnitId);
        MediationUtil.runOnUiThread(() -> {
            if (remove != null) {
                remove.destroy();
            }
        });
    }


    /**
     * Removes the native ad now so getNativeAd and isNativeAvailable stop finding it. The destroy
     * call runs later on the UI thread.
     */
    public void destroyNative(final String adUnitId) {
        final InMobiNative remove = mNativeAds.remove(adUnitId);
        MediationUtil.runOnUiThread(() -> {
            if (remove != null) {
                remove.destroy();
            }

        });
    }

    public InMobiBanner getBannerAd(String adUnitId) {
        return mBanderAds.get(adUnitId);
    }

    /**
     * An empty or null id returns "No Fill". Any other id returns its stored message, or null if
     * none is stored.
     */
    public String getError(String adUnitId) {
        if (!TextUtils.isEmpty(adUnitId)) {
            return mBidError.get(adUnitId);
        }
        return "No Fill";
    }

    public InMobiNative getNativeAd(String adUnitId) {
        return mNativeAds.get(adUnitId);
    }

    /**
     * Availability here means only that a fetch succeeded and stored the banner. Unlike the other
     * formats, isReady is not checked.
     */
    public boolean isBannerAdAvailable(String placementID) {
        if (!TextUtils.isEmpty(placementID) && mBanderAds.containsKey(placementID)) {
            return true;
        }
        return false;
    }

    /**
     * The ad must have been fetched and stored, and the SDK must also report it ready.
     */
    public boolean isInterstitialAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        if (mInterstitialAds.get(adUnitId) != null && mInterstitialAds.get(adUnitId).isReady()) {
            return true;
        }
        return false;
    }

    /**
     * True only after NaListener.onAdLoadSucceeded has stored the ad and the SDK reports it ready.
     */
    public boolean isNativeAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        InMobiNative nativeAd = mNativeAds.get(adUnitId);
        if (nativeAd == null || !nativeAd.isReady()) {
            return false;
        }
        return true;
    }

    public boolean isRewardedVideoAvailable(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        // Same two-step check as interstitials, against the rewarded map.
        InMobiInterstitial inMobiInterstitial = mRewardAds.get(adUnitId);
        if (inMobiInterstitial == null || !inMobiInterstitial.isReady()) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing until a fetch has stored the banner. The load result arrives in
     * BnListener.onAdLoadSucceeded or onAdLoadFailed. Unlike the other load methods, this one runs
     * on the calling thread.
     */
    public void loadBanner(String adUnitId) {
        InMobiBanner bannerAd = mBanderAds.get(adUnitId);
        if (bannerAd != null) {
            bannerAd.getPreloadManager().load();
        }
    }

    /**
     * Completes a preloaded interstitial. Nothing happens if the fetch has not yet stored it.
     */
    public void loadInterstitial(final String adUnitId) {
        MediationUtil.runOnUiThread(() -> {
            InMobiInterstitial inter = mInterstitialAds.get(adUnitId);
            if (inter != null) {
                inter.getPreloadManager().load();
            }

        });
    }

    /**
     * Native ads skip the preload step: any old ad for the id is destroyed, and a new one is
     * loaded directly. The caller's NaListener stores it on load success.
     */
    public void loadNative(final String adUnitId, NaListener listener) {
        MediationUtil.runOnUiThread(() -> {
            InMobiNative native2 = mNativeAds.remove(adUnitId);
            if (native2 != null) {
                native2.destroy();
            }

            // Long.valueOf throws NumberFormatException for a non-numeric id.
            new InMobiNative(MediationUtil.getContext(), Long.valueOf(adUnitId), listener).load();
        });
    }

    /**
     * Completes a preloaded rewarded ad. Nothing happens if its fetch has not succeeded yet.
     */
    public void loadRewardedVideo(final String adUnitId) {
        MediationUtil.runOnUiThread(() -> {
            InMobiInterstitial interstitial = mRewardAds.get(adUnitId);
            if (interstitial != null) {
                interstitial.getPreloadManager().load();
            }
        });
    }

    /**
     * Empty ids are ignored. After removal, banner clicks and displays for this id are only
     * logged.
     */
    public void removeBannerListener(String mAdUnitId) {
        if (!TextUtils.isEmpty(mAdUnitId)) {
            mBannerCallbacks.remove(mAdUnitId);
        }
    }

    /**
     * Empty ids are ignored, as in addBidCallback.
     */
    public void removeBidCallback(String adUnitId) {
        if (!TextUtils.isEmpty(adUnitId)) {
            mBidCallbacks.remove(adUnitId);
        }
    }

    /**
     * Drops the reference only. The SDK object is not destroyed here.
     */
    public void removeInterstitial(String adUnitId) {
        mInterstitialAds.remove(adUnitId);
    }

    /**
     * Drops the reference only, so isRewardedVideoAvailable returns false until another fetch
     * succeeds.
     */
    public void removeRewardedVideo(String adUnitId) {
        mRewardAds.remove(adUnitId);
    }

    /**
     * Turning auto update on restores the interval set in bidBanner and resumes the banner.
     * Turning it off sets the interval to 0 and pauses the banner. Unknown ids are ignored.
     */
    public void setAutoUpdate(final String adUnitId, final boolean autoUpdate) {
        MediationUtil.runOnUiThread(() -> {
            InMobiBanner inMobiBanner = mBanderAds.get(adUnitId);
            if (inMobiBanner != null) {
                if (autoUpdate) {
                    inMobiBanner.setRefreshInterval(60);
                    inMobiBanner.resume();
                } else {
                    inMobiBanner.setRefreshInterval(0);
                    inMobiBanner.pause();
                }
            }

        });
    }

    /**
     * Needed by every BnListener fetch and load callback.
     */
    public void setBannerCallback(BannerAdCallback bannerAdCallback) {
        mBannerAdCallback = bannerAdCallback;
    }

    public void setInterstitialAdCallback(InMobiInterstitialCallback callback) {
        mInterstitialAdCallback = callback;
    }


    /**
     * Stored on the instance. The NaListener methods here do not read it.
     */
    public void setNativeAdCallback(NativeAdCallback callback) {
        mNativeAdCallback = callback;
    }


    public void setVideoAdCallback(InMobiVideoCallback callback) {
        mVideoAdCallback = callback;
    }


    /**
     * Shows only an interstitial that a fetch has stored. The call runs on the UI thread, and
     * unknown ids are ignored.
     */
    public void showInterstitial(final String adUnitId) {
        MediationUtil.runOnUiThread(new Runnable() {
            public void run() {
                InMobiInterstitial interstitialAd = mInterstitialAds.get(adUnitId);
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Shows only a rewarded ad that a fetch has stored. The call runs on the UI thread, and
     * unknown ids are ignored.
     */
    public void showRewardedVideo(final String adUnitId) {
        MediationUtil.runOnUiThread(new Runnable() {
            public void run() {
                InMobiInterstitial interstitialAd = mRewardAds.get(adUnitId);
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
            }
        });
    }


    /**
     * Holder class for lazy initialisation: INSTANCE is created the first time getInstance reads
     * it.
     */
    public static final class ImHolder {
        private static final InMobiSingleTon INSTANCE = new InMobiSingleTon();

        private ImHolder() {
        }
    }

    /**
     * A non-static inner class, so it can reach this instance's callback fields directly. Each
     * listener is bound to the one ad unit id it was built with.
     */
    public class BnListener extends BannerAdEventListener {
        private String mAdUnitId;

        private BnListener(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        /**
         * Forwards the click to the per-id banner callback, if one is registered.
         */
        public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onAdClicked(inMobiBanner, map);
            AdLog.LogD(TAG, "InMobi onAdClick : " + mAdUnitId);
            InMobiBannerCallback inMobiBannerCallback = mBannerCallbacks.get(mAdUnitId);
            if (inMobiBannerCallback != null) {
                inMobiBannerCallback.onAdClick(mAdUnitId);
            }
        }

        /**
         * Forwards the display to the per-id banner callback, if one is registered.
         */
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            super.onAdDisplayed(inMobiBanner);
            AdLog.LogD(TAG, "InMobi Banner onAdDisplayed : " + mAdUnitId);
            InMobiBannerCallback inMobiBannerCallback = mBannerCallbacks.get(mAdUnitId);
            if (inMobiBannerCallback != null) {
                inMobiBannerCallback.onAdDisplayed(mAdUnitId);
            }
        }

        /**
         * On a successful bid the banner is stored, which makes it available. The bid is reported
         * as a string. A null banner is reported as a bid failure instead.
         */
        public void onAdFetchSuccessful(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            super.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
            AdLog.LogD(TAG, "InMobi Banner onAdFetchSuccessful : " + mAdUnitId + ", bid = " + adMetaInfo.getBid());
            if (inMobiBanner != null) {
                mBanderAds.put(mAdUnitId, inMobiBanner);
                mBannerAdCallback.onBannerAdBidSuccess(String.valueOf(adMetaInfo.getBid()));
            } else {
                mBannerAdCallback.onBannerAdBidFailed(AdapterErrorBuilder.buildLoadCheckError(
                        "Banner", "InMobiAdapter", "inMobiBanner is null"));
            }
        }

        /**
         * The SDK's error message is wrapped into an adapter error and reported as a bid failure.
         */
        public void onAdFetchFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
            AdLog.LogD(TAG, "InMobi Banner onAdFetchFailed : " + mAdUnitId + ", error : " + inMobiAdRequestStatus.getMessage());
            mBannerAdCallback.onBannerAdBidFailed(AdapterErrorBuilder.buildLoadCheckError(
                    "Banner", "InMobiAdapter", inMobiAdRequestStatus.getMessage()));
        }

        /**
         * Load failures use the load-failed path, separate from bid failures, so callers can tell
         * the two stages apart.
         */
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            AdLog.LogE(TAG, "InMobi Banner LoadFailed : " + inMobiAdRequestStatus.getMessage());
            mBannerAdCallback.onBannerAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError(
                    "Banner", "InMobiAdapter", inMobiAdRequestStatus.getMessage()));
        }

        /**
         * Hands the loaded banner view and its bid to the banner callback.
         */
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
            AdLog.LogD(TAG, "InMobi Banner onAdLoaded : " + mAdUnitId + ", bid = " + adMetaInfo.getBid());
            mBannerAdCallback.onBannerAdLoadSuccess(inMobiBanner, adMetaInfo.getBid(), false, null);
        }
    }

    /**
     * Abstract and static, so callers create a subclass per id. It reaches the shared interstitial
     * callback through getInstance(), and events are dropped when that callback is null.
     */
    public static abstract class IsListener extends InterstitialAdEventListener {
        private String mAdUnitId;

        public IsListener(String adUnitId) {
            this.mAdUnitId = adUnitId;
        }

        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onAdClicked(inMobiInterstitial, map);
            AdLog.LogD(TAG, "InMobi InterstitialAd onAdClicked");
            if (InMobiSingleTon.getInstance().mInterstitialAdCallback != null) {
                InMobiSingleTon.getInstance().mInterstitialAdCallback.onAdClicked(this.mAdUnitId);
            }
        }


        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDismissed(inMobiInterstitial);
            AdLog.LogD(TAG, "InMobi InterstitialAd onAdDismissed");
            if (InMobiSingleTon.getInstance().mInterstitialAdCallback != null) {
                InMobiSingleTon.getInstance().mInterstitialAdCallback.onAdDismissed(this.mAdUnitId);
            }
        }

        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            AdLog.LogD(TAG, "InMobi InterstitialAd onAdDisplayed");
            if (InMobiSingleTon.getInstance().mInterstitialAdCallback != null) {
                InMobiSingleTon.getInstance().mInterstitialAdCallback.onAdDisplayed(this.mAdUnitId);
            }
        }

        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDisplayFailed(inMobiInterstitial);
            AdLog.LogD(TAG, "InMobi InterstitialAd onAdDisplayFailed");
            if (InMobiSingleTon.getInstance().mInterstitialAdCallback != null) {
                InMobiSingleTon.getInstance().mInterstitialAdCallback.onAdDisplayFailed(this.mAdUnitId);
            }
        }

        /**
         * Storing the object here is what makes loadInterstitial, showInterstitial and
         * isInterstitialAvailable work for this id.
         */
        public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
            AdLog.LogD(TAG, "InMobi InterstitialAd onAdFetchSuccessful PlacementId : " + this.mAdUnitId + ", bid = " + adMetaInfo.getBid());
            if (inMobiInterstitial != null) {
                mInterstitialAds.put(this.mAdUnitId, inMobiInterstitial);
            }
        }

        /**
         * Fetch failures are only logged. The status may be null, and the log handles that case.
         */
        public void onAdFetchFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdFetchFailed(inMobiInterstitial, inMobiAdRequestStatus);
            AdLog.LogD(TAG, "InMobi InterstitialAd onAdFetchFailed PlacementId : " + this.mAdUnitId + ", inMobiAdRequestStatus = " + (inMobiAdRequestStatus != null ? inMobiAdRequestStatus.getMessage() : "is null"));
        }

        /**
         * Load failures are only logged and not forwarded to the interstitial callback.
         */
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            AdLog.LogE(TAG, "InMobi InterstitialAd onAdLoadFailed : " + inMobiAdRequestStatus.getMessage());
        }


        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            AdLog.LogD(TAG, "InMobi InterstitialAd onAdLoadSucceeded PlacementId : " + this.mAdUnitId);
        }
    }

    /**
     * Abstract and static, so callers subclass it per id. Apart from logging, it only stores the
     * ad when the load succeeds.
     */
    public static abstract class NaListener extends NativeAdEventListener {
        private String mAdUnitId;

        public NaListener(String adUnitId) {
            this.mAdUnitId = adUnitId;
        }


        /**
         * This click overload only passes through to the SDK base class.
         */
        public void onAdClicked(InMobiNative inMobiNative, Map<Object, Object> map) {
            super.onAdClicked(inMobiNative, map);
        }


        public void onAdClicked(InMobiNative inMobiNative) {
            super.onAdClicked(inMobiNative);
            AdLog.LogD(TAG, "InMobi NativeAd onAdClicked.");
        }

        @Override
        public void onAdImpressed(InMobiNative inMobiNative) {
            super.onAdImpressed(inMobiNative);
            AdLog.LogD(TAG, "InMobi NativeAd onAdImpressed.");
        }

        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiNative, inMobiAdRequestStatus);
            AdLog.LogD(TAG, "InMobi NativeAd onAdLoadFailed error = " + inMobiAdRequestStatus.getMessage());
        }

        /**
         * Native ads are loaded directly, so a fetch success is only logged here.
         */
        public void onAdFetchSuccessful(InMobiNative inMobiNative, AdMetaInfo adMetaInfo) {
            super.onAdFetchSuccessful(inMobiNative, adMetaInfo);
            AdLog.LogD(TAG, "InMobi NativeAd onAdFetchSuccessful.");
        }


        /**
         * Storing the ad makes getNativeAd and isNativeAvailable find it. loadNative or
         * destroyNative removes it later.
         */
        public void onAdLoadSucceeded(InMobiNative inMobiNative, AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiNative, adMetaInfo);
            AdLog.LogD(TAG, "InMobi NativeAd onAdLoadSucceeded bid = " + adMetaInfo.getBid());
            if (inMobiNative != null) {
                mNativeAds.put(this.mAdUnitId, inMobiNative);
            }
        }
    }

    /**
     * Rewarded counterpart of IsListener. It writes to mRewardAds and forwards events to the
     * shared video callback.
     */
    public static abstract class RvListener extends InterstitialAdEventListener {
        private String mAdUnitId;

        public RvListener(String adUnitId) {
            this.mAdUnitId = adUnitId;
        }


        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onAdClicked(inMobiInterstitial, map);
            AdLog.LogD(TAG, "InMobi RewardedVideo onAdClicked");
            if (InMobiSingleTon.getInstance().mVideoAdCallback != null) {
                InMobiSingleTon.getInstance().mVideoAdCallback.onAdClicked(this.mAdUnitId);
            }
        }

        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDismissed(inMobiInterstitial);
            AdLog.LogD(TAG, "InMobi RewardedVideo onAdDismissed");
            if (InMobiSingleTon.getInstance().mVideoAdCallback != null) {
                InMobiSingleTon.getInstance().mVideoAdCallback.onAdDismissed(this.mAdUnitId);
            }
        }

        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            super.onAdDisplayFailed(inMobiInterstitial);
            AdLog.LogD(TAG, "InMobi RewardedVideo onAdDisplayFailed");
            if (InMobiSingleTon.getInstance().mVideoAdCallback != null) {
                InMobiSingleTon.getInstance().mVideoAdCallback.onAdDisplayFailed(this.mAdUnitId);
            }
        }

        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdDisplayed(inMobiInterstitial, adMetaInfo);
            AdLog.LogD(TAG, "InMobi RewardedVideo onAdDisplayed");
            if (InMobiSingleTon.getInstance().mVideoAdCallback != null) {
                InMobiSingleTon.getInstance().mVideoAdCallback.onAdDisplayed(this.mAdUnitId);
            }
        }

        /**
         * Storing the object makes loadRewardedVideo, showRewardedVideo and
         * isRewardedVideoAvailable work for this id.
         */
        public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
            AdLog.LogD(TAG, "InMobi RewardedVideo onAdFetchSuccessful PlacementId : " + this.mAdUnitId + ", bid = " + adMetaInfo.getBid());
            if (inMobiInterstitial != null) {
                mRewardAds.put(this.mAdUnitId, inMobiInterstitial);
            }
        }

        /**
         * Only logged, with a separate message when the status is null.
         */
        public void onAdFetchFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdFetchFailed(inMobiInterstitial, inMobiAdRequestStatus);
            if (inMobiAdRequestStatus != null) {
                AdLog.LogD(TAG, "InMobi onAdFetchFailed error: " + inMobiAdRequestStatus.getMessage());
            } else {
                AdLog.LogD(TAG, "InMobi onAdFetchFailed error.");
            }
        }

        /**
         * The reward map is only logged. The callback receives just the ad unit id.
         */
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiInterstitial, map);
            AdLog.LogD(TAG, "InMobi RewardedVideo onRewardsUnlocked: " + map);
            if (InMobiSingleTon.getInstance().mVideoAdCallback != null) {
                InMobiSingleTon.getInstance().mVideoAdCallback.onAdRewarded(this.mAdUnitId);
            }
        }

        /**
         * Load failures are only logged and not forwarded to the video callback.
         */
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            AdLog.LogE(TAG, "InMobi RewardedVideo onAdLoadFailed : " + inMobiAdRequestStatus.getMessage());
        }

        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            AdLog.LogD(TAG, "InMobi RewardedVideo onAdLoadSucceeded PlacementId : " + this.mAdUnitId);
        }
    }
}
