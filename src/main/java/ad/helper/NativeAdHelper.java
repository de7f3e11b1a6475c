/*
 * Loads native ads through the SDK's static calls and builds the view that displays one. loadAd or
 * loadAdWithCallback registers this object as the SDK listener. Load results reach the caller's
 * weakly held AdListener only when loadAdWithCallback stored one, since a plain loadAd clears it.
 * getAdsView needs setContainer to have been called first: it takes its context from that
 * container, then either returns the SDK's template view or binds the ad's texts and media into a
 * caller-supplied layout wrapped in a NativeAdView. Clicks and impressions are only logged.
 */
package ad.helper;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.nativead.NativeAd;
import com.minovik.sdk.ad.nativead.NativeAdListener;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.ad.nativead.NativeIconView;
import com.minovik.sdk.ad.nativead.NativeMediaView;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.minovik.sdk.utils.MinovikError;
import com.soldaza.R;

import ads.AdListener;
import ads.AdViewState;

import app.log.LogDispatcher;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.lang.ref.WeakReference;

/**
 * Description: 原生广告裱糊匠
 */
public final class NativeAdHelper extends AdViewState implements NativeAdListener {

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

    /**
     * Weak, so the helper does not keep the container's views alive. getAdsView returns null once
     * the container has been collected, or if setContainer was never called.
     */
    public WeakReference<ViewGroup> containerRef;

    public final void setContainer(ViewGroup container) {
        this.containerRef = new WeakReference<>(container);
    }

    public final View getAdsView(String instanceId, View adView) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("NativeAdHelper", "getAdsView(), id is null");
            return null;
        }
        // Returns null in every case except a ready ad with a live container. An id that is not
        // ready starts a load instead, and the caller must ask again after it finishes.
        if (NativeAd.isReady(instanceId)) {
            if (containerRef != null) {
                ViewGroup container = containerRef.get();
                if (null == container) {
                    return null;
                }
                AdnAdInfo adInfo = NativeAd.getNativeAd(instanceId);
                LogDispatcher.debug("NativeAdHelper", "getAdsView(), isTemplateRender: " + adInfo.isTemplateRender() + " ");
                // Template-rendered ads come with their own view from the SDK, so the caller's
                // layout is not used.
                if (adInfo.isTemplateRender()) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.END_OF);
                    return adInfo.getView();
                }
                // adView must contain views with the ids ad_title, ad_desc, ad_btn, ad_media and
                // ad_icon_media. If a text or button view is missing, findViewById returns null
                // and setText throws.
                TextView titleView = adView.findViewById(R.id.ad_title);
                titleView.setText(adInfo.getTitle());

                TextView descView = adView.findViewById(R.id.ad_desc);
                descView.setText(adInfo.getDesc());

                Button ctaButton = adView.findViewById(R.id.ad_btn);
                ctaButton.setText(adInfo.getCallToActionText());

                NativeMediaView nativeMediaView = adView.findViewById(R.id.ad_media);
                NativeAdView nativeAdView = new NativeAdView(container.getContext());

                NativeIconView nativeIconView = adView.findViewById(R.id.ad_icon_media);
                // The caller's layout becomes the child of a new NativeAdView built on the
                // container's context. The setters then tell it which children are the title,
                // description, icon, call-to-action and media views, before the SDK registers it
                // for this id.
                nativeAdView.addView(adView);
                nativeAdView.setTitleView(titleView);
                nativeAdView.setDescView(descView);
                nativeAdView.setAdIconView(nativeIconView);
                nativeAdView.setCallToActionView(ctaButton);
                nativeAdView.setMediaView(nativeMediaView);
                NativeAd.registerNativeAdView(instanceId, nativeAdView, adInfo);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                return nativeAdView;
            }
        } else {
            loadAd(instanceId);
        }
        return null;
    }


    public void closeAd(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("NativeAdHelper", "closeAd(), id is null");
            return;
        }
        Unit e = Unit.INSTANCE;
        if (instanceId != null) {
            NativeAd.closeAd(instanceId);

        } else {
            e = null;
        }
        if (e == null) {
            NativeAd.closeAd(instanceId);
        }
    }

    public void loadAd(String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("NativeAdHelper", "loadAd(), id is null");
            return;
        }
        LogDispatcher.debug("NativeAdHelper", "loadAd()");
        // A plain load drops any listener from an earlier loadAdWithCallback, so the results of
        // this load are only logged.
        setListener(null);
        setName(instanceId);
        if (!NativeAd.isReady(instanceId)) {
            NativeAd.setListener(instanceId, this);
            NativeAd.loadAd(instanceId);
            LogDispatcher.debug("NativeAdHelper", "loadAd(), start load");
        }
    }

    public void loadAdWithCallback(String instanceId, AdListener listener) {
        if (TextUtils.isEmpty(instanceId)) {
            LogDispatcher.error("NativeAdHelper", "loadAd(), id is null");
            if (null != listener) {
                listener.onAdFailed();
            }
            return;
        }
        // With no listener, this behaves exactly like loadAd, including clearing any stored
        // listener.
        if (null == listener) {
            loadAd(instanceId);
            return;
        }
        LogDispatcher.debug("NativeAdHelper", "loadAd(), with callback");
        setListener(new WeakReference<>(listener));
        // When the ad is already ready, no load starts, so the stored listener gets no onAdLoaded
        // from this call.
        if (!NativeAd.isReady(instanceId)) {
            NativeAd.setListener(instanceId, this);
            NativeAd.loadAd(instanceId);
            LogDispatcher.debug("NativeAdHelper", "loadAd(), start load");
        }
    }

    /**
     * Reaches the caller only when loadAdWithCallback stored a listener that has not been
     * collected.
     */
    @Override
    public void onNativeAdLoaded(MinovikAd minovikAd) {
        LogDispatcher.debug("NativeAdHelper", "onNativeAdLoaded()");
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                adStateListener.onAdLoaded();
            }
        }
    }

    @Override
    public void onNativeAdLoadFailed(String s, MinovikError minovikError) {
        // Failures go straight to the stored listener's onAdFailed; this helper does not retry
        // native loads.
        LogDispatcher.error("NativeAdHelper", "onNativeAdLoadFailed()");
        WeakReference<AdListener> adListenerWeakReference = getListener();
        if (null != adListenerWeakReference) {
            AdListener adStateListener = adListenerWeakReference.get();
            if (null != adStateListener) {
                adStateListener.onAdFailed();
            }
        }
    }

    @Override
    public void onNativeAdClicked(MinovikAd minovikAd) {
        LogDispatcher.debug("NativeAdHelper", "onNativeAdClicked()");
    }

    @Override
    public void onNativeAdImpression(MinovikAd minovikAd) {
        LogDispatcher.debug("NativeAdHelper", "onNativeAdImpression()");
    }
}
