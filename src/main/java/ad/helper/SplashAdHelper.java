/*
 * Loads and shows splash ads through the SDK's static calls and forwards the outcome to an
 * AdListener held by WeakReference. loadAd and showAd each replace the stored listener and
 * register this object with the SDK. The SDK's callbacks then report loaded, failed, shown,
 * show-failed and dismissed to whichever listener was stored last. Unlike the other helpers here,
 * it keeps no id and does no retries.
 */
package ad.helper;

import android.text.TextUtils;

import app.log.LogDispatcher;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.splash.SplashAd;
import com.minovik.sdk.ad.splash.SplashAdListener;
import com.minovik.sdk.utils.MinovikError;

import ads.AdListener;
import ads.AdViewState;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.ref.WeakReference;

/**
 * Description: 开屏广告裱糊匠
 */
public final class SplashAdHelper extends AdViewState implements SplashAdListener {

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


    public SplashAdHelper() {
    }

    public boolean isReady(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("SplashAdHelper", "isReady(), id is null");
            return false;
        }
        return SplashAd.isReady(instanceId);
    }

    public void loadAd(String instanceId, AdListener listener) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("SplashAdHelper", "loadAd(), id is null");
            if (null != listener) {
                listener.onAdFailed();
            }
            return;
        }
        LogDispatcher.debug("SplashAdHelper", "loadAd()");
        // The listener is replaced even when the ad is already ready. In that case no load starts
        // and no onAdLoaded follows, so the caller hears nothing from this call.
        setListener(new WeakReference<>(listener));
        if (!SplashAd.isReady(instanceId)) {
            LogDispatcher.debug("SplashAdHelper", "loadAd(), start load");
            SplashAd.setSplashAdListener(instanceId, this);
            SplashAd.loadAd(instanceId);
        }
    }

    public void showAd(String instanceId, AdListener listener) {
        if (TextUtils.isEmpty(instanceId)) {
            // An empty id only logs here; the listener is not told of the failure, unlike in
            // loadAd.
            LogDispatcher.error("SplashAdHelper", "showAd(), id is null");
            return;
        }
        LogDispatcher.debug("SplashAdHelper", "showAd()");
        setListener(new WeakReference<>(listener));
        // Registered on every show, so the display callbacks reach this helper and thus the
        // listener just stored.
        SplashAd.setSplashAdListener(instanceId, this);
        if (SplashAd.isReady(instanceId)) {
            SplashAd.showAd(instanceId);
        } else {
            // When the ad is not ready, the caller gets onAdFailed and no load is started, so
            // loading must be requested separately through loadAd.
            if (null != listener) {
                listener.onAdFailed();
            }
        }
    }

    @Override
    public void onSplashAdLoaded(MinovikAd p0) {
        LogDispatcher.debug("SplashAdHelper", "onSplashAdLoaded()");
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                adStateListener.onAdLoaded();
            }
        }
    }

    @Override
    public void onSplashAdFailed(String p0, MinovikError p1) {
        // Load failures go to onAdFailed with no retry.
        LogDispatcher.debug("SplashAdHelper", "onSplashAdFailed(), p0: " + p0 + ", p1: " + p1);
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                adStateListener.onAdFailed();
            }
        }
    }

    @Override
    public void onSplashAdTick(MinovikAd p0, long p1) {
        // The tick's long value is not used; ticks are only logged.
        LogDispatcher.debug("SplashAdHelper", "onSplashAdTick()");
    }

    @Override
    public void onSplashAdShowed(MinovikAd p0) {
        LogDispatcher.debug("SplashAdHelper", "onSplashAdShowed()");
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                adStateListener.onAdShow();
            }
        }
    }

    @Override
    public void onSplashAdShowFailed(MinovikAd p0, MinovikError p1) {
        LogDispatcher.debug("SplashAdHelper", "onSplashAdShowFailed()");
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                // A failed show is reported as onAdComplete rather than onAdFailed.
                adStateListener.onAdComplete();
            }
        }
    }

    @Override
    public void onSplashAdClicked(MinovikAd p0) {
        // Clicks only log; no listener method is called.
        LogDispatcher.debug("SplashAdHelper", "onSplashAdClicked()");
    }

    @Override
    public void onSplashAdDismissed(MinovikAd p0) {
        LogDispatcher.debug("SplashAdHelper", "onSplashAdDismissed()");
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                // The stored listener is not cleared afterwards, so it remains until the next
                // loadAd or showAd replaces it.
                adStateListener.onAdDismiss();
            }
        }
    }
}
