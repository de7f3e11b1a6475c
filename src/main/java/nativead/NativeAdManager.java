/*
 * Manages the native-ad placement: it builds an ExpiryPolicy for each channel and, once ads are
 * loaded, shows one in a container and reports events to the publisher's NativeAdListener.
 * notifyLoadSuccess and prepareLoad share the loadPending flag, so after either has run both
 * return early while the flag stays true. The instance currently on screen is kept in
 * expiryPolicy; whenever a different pooled instance replaces it, the old one is destroyed first
 * through setPayload. Template-rendered ads are shown directly from their own view, and all others
 * are registered with the adapter through displayAd.
 */
package nativead;

import app.ad.instance.AdInstance;
import app.ad.format.AdFormat;

import ad.context.AbstractBidAds;

import ads.nativead.NativeAdFactory;

import tracking.EventTracker;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.nativead.NativeAdInfo;
import com.minovik.sdk.ad.nativead.NativeAdListener;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.mediation.NativeAdCallback;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;

import java.util.List;

public class NativeAdManager extends AbstractBidAds<ExpiryPolicy> {
    /**
     * Container used when notifyLoadSuccess shows an ad by itself; if null, that call only
     * notifies the listener.
     */
    public ViewGroup containerView;

    public NativeAdManager(Placement placement) {
        super(placement);
    }

    @Override
    public void loadAds() {
        super.loadAds();
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Shows a pooled ad that is not template-rendered in container, using showAdView if given or a
     * factory-built view otherwise.
     */
    public void displayAd(NativeAdView showAdView, ViewGroup container) {
        if (adPool.isEmpty()) {
            AdLog.LogD("Minovik NaManager", "adPoll is empty and can not display.");
            return;
        }

        ExpiryPolicy instance = adPool.getAd();
        // The previous instance is destroyed before the check below, so a failed display still
        // leaves it destroyed and the new instance current.
        if (this.expiryPolicy != null && this.expiryPolicy != instance) {
            this.expiryPolicy.setPayload(placement.getId());
        }

        this.expiryPolicy = instance;
        AdnAdInfo adInfo = this.expiryPolicy.adnAdInfo;
        // Template-rendered ads are rejected here; notifyLoadSuccess shows them from their own
        // view instead.
        if (adInfo == null || adInfo.isTemplateRender()) {
            EventTracker.logEventWithParam(MediationUtil.getContext(), "ad_native_display_failed", "ad_display_failed_reason", "adInfo is null");
            return;
        }

        NativeAdView targetView = showAdView;
        if (targetView == null) {
            targetView = NativeAdFactory.createNativeAd(MediationUtil.getContext(), adInfo);
        }

        // The win is reported before the view is registered, and it happens even when the adapter
        // is null.
        notifyBidSuccess(instance);
        NativeAdCallback callback = this.expiryPolicy;

        if (this.expiryPolicy.adapter != null) {
            AdLog.LogD("NaInstance", "NaInstance registerView: " + this.expiryPolicy.mediationId);
            // This registers the view with the adapter, and the instance is passed as the callback
            // that receives the clicks and impressions it reports.
            this.expiryPolicy.adapter.registerNativeAdView(instance.unitId, targetView, adInfo, instance.buildRequestParams(), callback);
        }

        // The instance is marked SHOWING even with a null container, where no view gets attached.
        this.expiryPolicy.state = AdInstance.InitState.SHOWING;
        if (container != null) {
            // Any view already in the container is removed first, so it holds only this ad.
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            container.addView(targetView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        EventTracker.logEvent(MediationUtil.getContext(), "ad_native_display_success");
    }

    @Override
    public void onAdShown(AdInstance adInstance) {
    }

    @Override
    public void onAdClosed(AdInstance adInstance) {
    }

    @Override
    public void onAdFailed(AdInstance adInstance, AdapterError error) {
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onAdLoaded2(AdInstance adInstance) {
        if (adInstance == null) {
            return;
        }

        AdLog.LogD("Minovik NaManager", "Native show: PlacementId = " + adInstance.placementId
                + ", UnitId = " + adInstance.unitId
                + ", Revenue = " + adInstance.bidPrice/1000);

        // bidPrice is divided by 1000 only in the log line; the full value goes to
        // logImpressionRevenue and dispatchRevenue.
        logImpressionRevenue(adInstance, AdFormat.AdFormatSplash.NATIVE);

        if (listenerWrapper != null) {
            MinovikAd ad = getMinovikAd(adInstance);
            new NativeAdInfo();
            if (listenerWrapper.listener != null) {
                ((NativeAdListener)listenerWrapper.listener).onNativeAdImpression(ad);
            }
        }

        // Revenue is dispatched even when no publisher listener is set.
        dispatchRevenue(getMinovikAd(adInstance));
    }

    @Override
    public void onChannels(List<Channel> channel) {
        // ExpiryPolicy::new is the factory used to build this placement's instances from the
        // channel list; allAds then holds them.
        distributeChannels(channel, ExpiryPolicy::new);
        AdLog.LogD("Minovik NaManager", "native " + placement.getId() + " instance size: " + allAds.size());
    }

    @Override
    public void notifyLoadSuccess() {
        // Only the first call after loadPending was cleared does anything, so the listener hears
        // of a load once.
        if (loadPending) {
            return;
        }

        loadPending = true;
        // The pool head is read without being taken, so the listener gets it even when no
        // container is set.
        ExpiryPolicy expiryPolicy = adPool.get(0);
        if (listenerWrapper != null) {
            MinovikAd ad = getMinovikAd(expiryPolicy);
            if (listenerWrapper.listener != null) {
                ((NativeAdListener)listenerWrapper.listener).onNativeAdLoaded(ad);
            }
        }

        // The pool holds ExpiryPolicy, so this test only fails when the head is null.
        if (!(expiryPolicy instanceof ExpiryPolicy)) {
            return;
        }

        if (containerView == null) {
            AdLog.LogD("Minovik NaManager", "mContainerView is null and return.");
            return;
        }

        AdnAdInfo adInfo = expiryPolicy.adnAdInfo;
        if (adInfo != null) {
            // Template-rendered ads are placed straight from adInfo's view without registering
            // with the adapter; the rest go through displayAd, which builds a view.
            if (adInfo.isTemplateRender()){

                expiryPolicy.state = AdInstance.InitState.SHOWING;
                if (this.expiryPolicy != null && this.expiryPolicy != expiryPolicy) {
                    this.expiryPolicy.setPayload(placement.getId());
                }
                // The instance is taken from the pool only after the old one is destroyed, and it
                // becomes the current instance.
                this.expiryPolicy = adPool.getAd();

                if (containerView.getChildCount() > 0) {
                    containerView.removeAllViews();
                }
                notifyBidSuccess(expiryPolicy);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(17);
                containerView.addView(adInfo.getView(), params);

            } else {
                // A null showAdView makes displayAd build the view through NativeAdFactory.
                displayAd(null, containerView);
            }
            
        } else {
            // Without a payload the instance is still taken from the pool and marked SHOWING, so
            // it is not offered again, but nothing is drawn.
            adPool.getAd();
            expiryPolicy.state = AdInstance.InitState.SHOWING;
            AdLog.LogD("Minovik NaManager", "adInfo is null and can not display.");
        }
    }

    /**
     * Reports a failed load once, using the same loadPending guard as notifyLoadSuccess, so only
     * one of the two reaches the listener.
     */
    @Override
    public void prepareLoad() {
        if (loadPending) {
            return;
        }

        loadPending = true;
        // All errors collected in loadErrors are combined into one MinovikError for the listener.
        MinovikError error = new MinovikError(loadErrors);
        if (listenerWrapper.listener != null) {
            ((NativeAdListener)listenerWrapper.listener).onNativeAdLoadFailed(placement.getId(), error);
        }
    }
}
