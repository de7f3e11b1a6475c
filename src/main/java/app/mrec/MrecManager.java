/*
 * Runs the MREC placement: it builds one MrecInstance per channel, reports load outcomes and
 * impressions to the app's MrecAdListener, and puts the winning ad's view into container.
 * notifyLoadSuccess notifies the listener with the first pooled instance, then getMrecView takes
 * an ad from the pool. getMrecView marks that ad SHOWING, destroys the previously shown instance
 * and builds a view by adType. Instances report impressions to onAdLoaded2, which logs revenue,
 * fires onMrecAdImpression and dispatches revenue. prepareLoad and notifyLoadSuccess act only
 * while loadPending is false and both set it, so only the first of them acts until the flag is
 * cleared.
 */
package app.mrec;

import app.ad.instance.AdInstance;
import app.ad.format.AdFormat;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import ad.context.AbstractBidAds;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.mrec.MrecAdListener;
import com.minovik.sdk.ad.nativead.NativeAdInfo;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.AdnAdInfo;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;

import java.util.List;

import ads.nativead.NativeAdFactory;
import tracking.EventTracker;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class MrecManager extends AbstractBidAds<MrecInstance> {

    /**
     * The caller must set this before notifyLoadSuccess. If it is null, the load is still reported
     * but no view is placed.
     */
    public ViewGroup container;

    public MrecManager(Placement placement) {
        super(placement);
    }

    @Override
    public void loadAds() {
        super.loadAds();
    }

    @Override
    public void onChannels(List<Channel> channels) {
        // Creates one MrecInstance per channel through the constructor reference.
        distributeChannels(channels, MrecInstance::new);
        AdLog.LogD("MREC McManager", "MREC "+ placement.getId() + " instance size " + allAds.size());
    }

    @Override
    public void onAdLoaded2(AdInstance adInstance) {
        if (adInstance == null) {
            return;
        }
        // Revenue is price divided by 1000, so a price of 2.5 logs 0.0025.
        AdLog.LogD("MREC McManager", "MREC show: PlacementId = " +adInstance.placementId + ", UnitId = " + adInstance.unitId + ", Revenue = " + adInstance.price / 1000.0);

        logImpressionRevenue(adInstance, AdFormat.AdFormatSplash.MREC);

        // The listener is cast to MrecAdListener, so a listener of another type throws
        // ClassCastException.
        if (listenerWrapper != null) {
            MinovikAd minovikAd = getMinovikAd(adInstance);
            AbstractAdListener listener = listenerWrapper.listener;
            if (listener != null) {
                ((MrecAdListener) listener).onMrecAdImpression(minovikAd);
            }
        }

        dispatchRevenue(getMinovikAd(adInstance));
    }

    @Override
    public void onAdShown(AdInstance ad) {

    }

    @Override
    public void onAdClosed(AdInstance instance) {
    }

    @Override
    public void onAdFailed(AdInstance instance, AdapterError error) {
    }

    @Override
    public void prepareLoad() {
        if (!loadPending) {
            loadPending = true;
            String id = placement.getId();
            // Reports failure once, bundling the load errors collected so far.
            MinovikError error = new MinovikError(loadErrors);
            AbstractAdListener listener = listenerWrapper.listener;
            if (listener != null) {
                ((MrecAdListener) listener).onMrecAdLoadFailed(id, error);
            }
        }
    }

    @Override
    public void notifyLoadSuccess() {
        if (!loadPending) {
            loadPending = true;

            // Takes the first pooled instance for the listener, so the pool must not be empty at
            // this point.
            AdInstance adInstance = adPool.get(0);
            if (listenerWrapper != null) {
                MinovikAd ad = getMinovikAd(adInstance);
                AbstractAdListener listener = listenerWrapper.listener;
                if (listener != null) {
                    ((MrecAdListener) listener).onMrecAdLoaded(ad);
                }
            }

            if (adInstance instanceof MrecInstance) {
                if (container == null) {
                    AdLog.LogD("MREC McManager", "mContainerView is null and return.");
                    return;
                }
                View mrecView = getMrecView();
                if (mrecView != null) {
                    // Clears earlier children so the container holds only one MREC.
                    if (container.getChildCount() > 0) {
                        AdLog.LogD("MREC McManager", "mContainerView has child and remove it.");
                        container.removeAllViews();
                    }

                    // Full width and content height, centred in a RelativeLayout container.
                    final RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    container.addView(mrecView, adParams);
                    EventTracker.track(MediationUtil.getContext(), "ad_mrec_display_success");
                } else {
                    AdLog.LogD("MREC McManager", "adView is null and can not display.");
                    EventTracker.trackWithReason(MediationUtil.getContext(), "ad_mrec_display_failed", "ad_display_failed_reason", "adView is null");
                }
            }
        }
    }

    public View getMrecView() {
        // Besides returning the view, this marks the chosen instance SHOWING, destroys a different
        // previously shown instance, turns on banner auto-update and reports bid success. It
        // returns null when the pool is empty (which starts a reload) or when there is no view.
        View mrecView = null;
        if (adPool != null && !adPool.isEmpty()) {
            MrecInstance adFormatHelper = adPool.getAd();
            if (adFormatHelper != null) {
                adFormatHelper.state = AdInstance.InitState.SHOWING;
                // Calls destroyAd only when the previous instance differs, so re-showing the same
                // instance does not tear it down.
                if (this.adFormatHelper != null && this.adFormatHelper != adFormatHelper) {
                    this.adFormatHelper.destroyAd(placement.getId());
                }

                this.adFormatHelper = adFormatHelper;
                // adType 2 uses the adapter's banner view, adType 3 uses the view stored in
                // AdnAdInfo, and adType 1 builds a NativeAdView and registers it with the adapter.
                if (adFormatHelper.adType == 2) {
                    mrecView = (View) adFormatHelper.adView;
                    if (mrecView != null) {
                        adFormatHelper.setAutoUpdate(getActivity(), true);
                    }
                    // for mediations 11 and 12 the impression is reported as soon as the view is handed out
                    int mediationId = this.adFormatHelper.mediationId;
                    if (mediationId == 11 || mediationId == 12) {
                        // The Observable has no scheduler, so subscribe runs notifyImpression on
                        // the calling thread before this line completes.
                        Observable.<Boolean>create(emitter -> {
                            notifyImpression(emitter);
                        }).subscribe();
                    }
                } else if (adFormatHelper.adType == 3) {
                    AdnAdInfo nativeAdInfo = adFormatHelper.adnAdInfo;
                    if (nativeAdInfo != null) {
                        mrecView = adFormatHelper.adnAdInfo.getView();
                    }
                } else if (adFormatHelper.adType == 1) {
                    AdnAdInfo adnAdInfo = adFormatHelper.adnAdInfo;
                    NativeAdView view = NativeAdFactory.createNativeAd(MediationUtil.getContext(), adnAdInfo);
                    mrecView = view;
                    // Registration needs an adapter; without one the built view is still returned.
                    if (this.adFormatHelper.adType == 1 && this.adFormatHelper.adapter != null) {
                        AdLog.LogD("MREC McManager", "McInstance registerView: " + this.adFormatHelper.mediationId);
                        (this.adFormatHelper.adapter).registerNativeAdView(this.adFormatHelper.unitId, view, adnAdInfo, this.adFormatHelper.buildRequestParams(), this.adFormatHelper);
                    }
                }
            }

            notifyBidSuccess(adFormatHelper);
        } else {
            AdLog.LogD("MREC McManager", "can not get mrec Ads, poll is empty and load agian.");
            loadIfNeeded();
        }

        // Detaches the view from any earlier parent, since ViewGroup.addView throws
        // IllegalStateException for a child that already has a parent.
        if (mrecView != null && mrecView.getParent()!=null) {
            ViewParent parent = mrecView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mrecView);
            }
        }
        return mrecView;
    }

    /**
     * Reports the current banner instance's impression, which reaches onAdLoaded2 through the
     * instance, then emits true and completes.
     */
    public final void notifyImpression(ObservableEmitter<Boolean> emitter) {
        adFormatHelper.onBannerAdImpression();
        emitter.onNext(true);
        emitter.onComplete();
    }
}
