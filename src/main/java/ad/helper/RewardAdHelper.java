/*
 * Wraps the SDK's rewarded ads for one id at a time and forwards their events to a weakly held
 * AdListener. loadAd and showAd save the id and register this object with the SDK; the overrides
 * read the id back through getName() for retries and detaching. showAd resets the rewarded flag,
 * onUserRewarded sets it and reports revenue, and onAdHidden passes the flag to the listener
 * before clearing the listener. Load success and dismissal are also posted to LiveEventBus under
 * fixed keys, so observers need no listener.
 */
package ad.helper;

import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.reward.RewardAd;
import com.minovik.sdk.ad.reward.RewardAdListener;
import com.minovik.sdk.utils.MinovikError;

import ads.AdListener;
import ads.AdViewState;
import ads.DefaultAdListener;

import app.log.LogDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.ref.WeakReference;

/**
 * Description: 激励广告裱糊匠
 */
public final class RewardAdHelper extends AdViewState implements RewardAdListener {

    /**
     * Whether the current show earned the reward. It is false from showAd until onUserRewarded
     * runs.
     */
    public boolean rewarded;
    /**
     * Reloads left after load failures, shared by all loads of this helper; for example, 2 allows
     * two reloads in total.
     */
    public int retryCount;

    static {
        new Defaults(null);
    }

    public static final class Defaults {
        public Defaults() {
        }

        public Defaults(DefaultConstructorMarker marker) {
            this();
        }
    }

    // bit 0 of mask set means retryCount falls back to 0
    public RewardAdHelper(int retryCount, int mask, DefaultConstructorMarker marker) {
        // Mask 1 with retryCount 4 gives 0; mask 0 keeps 4.
        this((mask & 1) != 0 ? 0 : retryCount);
    }

    public RewardAdHelper(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isReady(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("RewardAdHelper", "isReady(), id is null");
            return false;
        }
        return RewardAd.isReady(instanceId);
    }

    public boolean canShow(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("RewardAdHelper", "canShow(), id is null");
            return false;
        }
        return RewardAd.canShow(instanceId);
    }

    public void loadAd(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("RewardAdHelper", "loadAd(), id is null");
            return;
        }
        setName(instanceId);
        LogDispatcher.debug("RewardAdHelper", "loadAd()");
        // Only an id that is not ready is loaded. An already ready ad triggers no load and no
        // listener registration here.
        if (!RewardAd.isReady(instanceId)) {
            LogDispatcher.debug("RewardAdHelper", "loadAd(), start load");
            RewardAd.setListener(instanceId, this);
            RewardAd.loadAd(instanceId);
        }
    }

    public void showAd(String instanceId, AdListener listener) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("RewardAdHelper", "showAd(), id is null");
            if (null != listener) {
                listener.onAdFailed();
            }
            return;
        }
        LogDispatcher.debug("RewardAdHelper", "showAd()");
        // Reset before showing, so a reward from an earlier show cannot leak into this show's
        // result in onAdHidden.
        rewarded = false;
        setName(instanceId);
        setListener(new WeakReference<>(listener));
        if (RewardAd.isReady(instanceId)) {
            // The SDK listener is registered only on this path; the not-ready path gets it through
            // loadAd.
            RewardAd.setListener(instanceId, this);
            RewardAd.showAd(instanceId);
        } else {
            // The listener was just stored, so reading it back here reaches this same caller
            // unless it was null.
            WeakReference<AdListener> adListenerWeakReference = getListener();
            if (null != adListenerWeakReference) {
                AdListener adStateListener = adListenerWeakReference.get();
                if (null != adStateListener) {
                    adStateListener.onAdFailed();
                }
            }
            loadAd(instanceId);
        }
    }

    @Override
    public void onRewardedVideoStarted(MinovikAd minovikAd) {
    }

    @Override
    public void onRewardedVideoCompleted(MinovikAd minovikAd) {
    }

    @Override
    public void onUserRewarded(MinovikAd minovikAd) {
        LogDispatcher.debug("RewardAdHelper", "onUserRewarded()");
        rewarded = true;
        WeakReference<AdListener> adListenerWeakReference = getListener();
        AdListener listener = null == adListenerWeakReference ? null : adListenerWeakReference.get();
        // Only a DefaultAdListener receives the revenue through reportProgress; other listener
        // types get just the flag set above.
        DefaultAdListener adStateListener = listener instanceof DefaultAdListener ? (DefaultAdListener) listener : null;
        if (null != adStateListener) {
            adStateListener.reportProgress(minovikAd.getRevenue());
        }
    }

    @Override
    public void onAdLoaded(MinovikAd minovikAd) {
        LogDispatcher.debug("RewardAdHelper", "onAdLoaded()");
        // Posts true under event_reward_ad_load_success for any observer of that key, independent
        // of the AdListener.
        if (null != minovikAd) {
            LiveEventBus.get("event_reward_ad_load_success").post(true);
        }
    }

    @Override
    public void onAdLoadFailed(String minovikAd, MinovikError minovikError) {
        LogDispatcher.error("RewardAdHelper", "onAdLoadFailed(), s: " + minovikAd + " , minovikError: " + minovikError);
        // Retries use the saved id. With retryCount 1, one failure reloads and the next only logs.
        if (retryCount > 0) {
            RewardAd.loadAd(getName());
            retryCount--;
        }
    }

    @Override
    public void onAdDisplayed(MinovikAd minovikAd) {
        LogDispatcher.debug("RewardAdHelper", "onAdDisplayed()");
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                adStateListener.onAdShow();
            }
        }
    }

    @Override
    public void onAdDisplayFailed(MinovikAd minovikAd, MinovikError minovikError) {
        LogDispatcher.error("RewardAdHelper", "onAdDisplayFailed(), minovikAd: " + minovikAd + " , minovikError: " + minovikError);
        // Detaches this helper from the SDK for the id; the caller sees onAdComplete, not
        // onAdFailed.
        RewardAd.setListener(getName(), null);
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                adStateListener.onAdComplete();
            }
        }
    }

    @Override
    public void onAdClicked(MinovikAd minovikAd) {
        LogDispatcher.debug("RewardAdHelper", "onAdClicked()");
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                adStateListener.onAdClick();
            }
        }
    }

    @Override
    public void onAdHidden(MinovikAd minovikAd) {
        LogDispatcher.debug("RewardAdHelper", "onAdHidden()");
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                // The listener's onMuteChanged receives the rewarded flag, which is true only if
                // onUserRewarded ran during this show.
                adStateListener.onMuteChanged(rewarded);
            }
        }
        // Cleared so later events for this id do not reach the finished caller; the dismissal is
        // still broadcast on LiveEventBus.
        setListener(null);
        LiveEventBus.get("event_reward_ad_dismiss").post(true);
    }

}
