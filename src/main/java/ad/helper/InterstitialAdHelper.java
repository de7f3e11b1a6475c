/*
 * Wraps the SDK's static interstitial calls for one placement id at a time and turns SDK callbacks
 * into calls on an app AdListener. loadAd and showAd record the id and register this object as the
 * SDK listener. The SDK then calls the overrides below, which read the id back with getName() and
 * the caller's listener with getListener(). The caller's listener is held only through a
 * WeakReference, so each callback checks both the reference and its referent for null. A failed
 * load is retried while retryCount is above zero.
 */
package ad.helper;

import android.text.TextUtils;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.interstitial.InterstitialAd;
import com.minovik.sdk.ad.interstitial.InterstitialAdListener;
import com.minovik.sdk.utils.MinovikError;

import ads.AdListener;
import ads.AdViewState;

import app.log.LogDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.ref.WeakReference;

/**
 * Description: 插屏广告裱糊匠
 */
public final class InterstitialAdHelper extends AdViewState implements InterstitialAdListener {

    /**
     * Automatic reloads left after load failures. Each failure spends one, so a value of 2 gives
     * at most two reloads, and nothing in this class restores it.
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
    public InterstitialAdHelper(int retryCount, int mask, DefaultConstructorMarker marker) {
        // For example, mask 1 with retryCount 5 yields 0 retries, while mask 0 with retryCount 3
        // keeps 3.
        this((mask & 1) != 0 ? 0 : retryCount);
    }

    public InterstitialAdHelper(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isReady(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("InterstitialAdHelper", "isReady(), id is null");
            return false;
        }
        return InterstitialAd.isReady(instanceId);
    }

    public boolean canShow(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("InterstitialAdHelper", "canShow(), id is null");
            return false;
        }
        return InterstitialAd.canShow(instanceId);
    }

    public void loadAd(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("InterstitialAdHelper", "loadAd(), id is null");
            return;
        }
        LogDispatcher.debug("InterstitialAdHelper", "loadAd()");
        setName(instanceId);
        // If the ad is already ready, nothing is loaded and no SDK listener is registered, so no
        // onAdLoaded follows this call.
        if (!InterstitialAd.isReady(instanceId)) {
            LogDispatcher.debug("InterstitialAdHelper", "loadAd(), start load");
            InterstitialAd.setListener(instanceId, this);
            InterstitialAd.loadAd(instanceId);
        }
    }

    public void showAd(String instanceId, AdListener listener) {
        if (TextUtils.isEmpty(instanceId)) {
            if (null != listener) {
                listener.onAdFailed();
            }
            LogDispatcher.error("InterstitialAdHelper", "showAd(), id is null");
            return;
        }
        setName(instanceId);
        LogDispatcher.debug("InterstitialAdHelper", "showAd()");
        // Stored weakly, so the helper does not keep the caller alive; the display callbacks below
        // read it back.
        setListener(new WeakReference<>(listener));
        // Registered again on every show, so this helper receives display callbacks even after an
        // earlier onAdHidden or onAdDisplayFailed detached it.
        InterstitialAd.setListener(instanceId, this);
        if (InterstitialAd.isReady(instanceId)) {
            InterstitialAd.showAd(instanceId);
        } else {
            // When the ad is not ready, the caller hears of the failure at once and a load starts,
            // so a later showAd call is needed once the load finishes.
            if (null != listener) {
                listener.onAdFailed();
            }
            loadAd(instanceId);
        }
    }

    @Override
    public void onAdLoaded(MinovikAd minovikAd) {
        LogDispatcher.debug("InterstitialAdHelper", "onAdLoaded()");
    }

    @Override
    public void onAdLoadFailed(String s, MinovikError minovikError) {
        LogDispatcher.error("InterstitialAdHelper", "onAdLoadFailed(), minovikError: " + minovikError);
        // Retries reuse the id saved by setName. With retryCount 1, the first failure reloads and
        // drops it to 0, and a second failure only logs.
        if (retryCount > 0) {
            InterstitialAd.loadAd(getName());
            retryCount--;
        }
    }

    @Override
    public void onAdDisplayed(MinovikAd minovikAd) {
        LogDispatcher.debug("InterstitialAdHelper", "onAdDisplayed()");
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
        LogDispatcher.error("InterstitialAdHelper", "onAdDisplayFailed()");
        // Detaching the SDK listener stops further callbacks for this id until the next load or
        // show registers again; the caller gets onAdComplete rather than onAdFailed.
        InterstitialAd.setListener(getName(), null);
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
        LogDispatcher.debug("InterstitialAdHelper", "onAdClicked()");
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
        LogDispatcher.debug("InterstitialAdHelper", "onAdHidden()");
        InterstitialAd.setListener(getName(), null);
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                adStateListener.onAdDismiss();
            }
        }
        // Clearing the stored listener after dismissal keeps later events from reaching the caller
        // of this show.
        setListener(null);
    }
}
