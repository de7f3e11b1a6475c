/*
 * Runs the rewarded interstitial instances of one Placement on top of AbstractBidAds. onChannels
 * builds one RvInterstitialInstance per channel through distributeChannels. The instances report
 * back through onAdShown, onAdRewarded, onAdClosed and onAdFailed, which call
 * RewardInterstitialAdListener methods on listenerWrapper.listener and track events. canLoad
 * blocks loading until a display interval has passed since the last show time stored by SpUtils.
 * prepareLoad and notifyLoadSuccess each report only while loadPending is false and then set it,
 * so whichever runs first silences the other.
 */
package rewardedinterstitial;

import app.ad.instance.AdInstance;
import app.ad.format.AdFormat;
import tracking.EventTracker;

import ad.context.AbstractBidAds;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.rewardinterstitial.RewardInterstitialAdListener;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.MinovikError;
import com.minovik.sdk.utils.SpUtils;

import java.util.List;

public class RvInterstitialManager extends AbstractBidAds<RvInterstitialInstance> {

    @Override
    public void onChannels(List<Channel> channels) {
        distributeChannels(channels, RvInterstitialInstance::new);
        AdLog.LogD("Minovik RvInterstitialManager", "video ad " + placement.getId() + " instance size: " + allAds.size());
    }

    public RvInterstitialManager(Placement placement) {
        super(placement);
    }

    @Override
    public void loadAds() {
        super.loadAds();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onAdShown(AdInstance instance) {
        // A null instance is ignored: nothing is logged, tracked or dispatched as revenue.
        if (instance == null) return;

        AdLog.LogD("Minovik RvInterstitialManager", "RvInterstitial show: PlacementId = " + instance.placementId +
                ", UnitId = " + instance.unitId + ", Revenue = " + instance.bidPrice / 1000);

        logImpressionRevenue(instance, AdFormat.AdFormatSplash.REWAED_INTERSTITIAL);
        // canLoad reads this stored time to enforce the display interval for the placement.
        SpUtils.putRewardInterstitialShowTime(placement.getId(), System.currentTimeMillis());

        EventTracker.trackEvent(MediationUtil.getContext(), "ad_interstitial_rewarded_display_success");

        // This is the only null check on listenerWrapper. The other callbacks dereference it
        // directly, so it must be set before they arrive.
        if (listenerWrapper != null) {
            MinovikAd minovikAd = getMinovikAd(instance);
            AbstractAdListener listener = listenerWrapper.listener;
            if (listener != null) {
                ((RewardInterstitialAdListener) listener).onAdDisplayed(minovikAd);
            }
        }

        // Revenue is dispatched even when there is no listener to tell.
        dispatchRevenue(getMinovikAd(instance));
    }

    @Override
    public void onAdRewarded(AdInstance instance) {
        MinovikAd minovikAd = getMinovikAd(instance);
        AbstractAdListener listener = listenerWrapper.listener;
        if (listener != null) {
            ((RewardInterstitialAdListener) listener).onUserRewarded(minovikAd);
        }
    }

    @Override
    public void onAdClosed(AdInstance instance) {
        MinovikAd minovikAd = getMinovikAd(instance);
        AbstractAdListener listener = listenerWrapper.listener;
        if (listener != null) {
            ((RewardInterstitialAdListener) listener).onAdHidden(minovikAd);
        }

        // reload shortly after the ad has been hidden
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 3000 ms after the close, whichever thread delivered
                // onAdClosed.
                loadIfNeeded();
            }
        }, 3000L);
    }

    @Override
    public void onAdFailed(AdInstance instance, AdapterError error) {
        // With a null error, the listener gets code -1 and an empty message, while the tracked
        // reason is the text "null".
        int code = error != null ? error.getCode() : -1;
        String message = error != null ? error.getMessage():"";
        MinovikAd minovikAd = getMinovikAd(instance);
        MinovikError minovikError = new MinovikError(code, message, 0);

        AbstractAdListener listener = listenerWrapper.listener;
        if (listener != null) {
            ((RewardInterstitialAdListener) listener).onAdDisplayFailed(minovikAd, minovikError);
        }

        EventTracker.trackEventWithParam(
                MediationUtil.getContext(),
                "ad_interstitial_rewarded_display_failed",
                "ad_display_failed_reason",
                error != null ? error.getMessage() : "null"
        );
    }

    @Override
    public boolean canLoad() {
        // An interval of zero or less turns the check off. For example, a show at 100000 with an
        // interval of 30000 blocks loading at 120000 (10000 left) and allows it at 131000 (-1000
        // left).
        if (getDisplayIntervalMillis() > 0) {
            long rewardInterTime = SpUtils.getRewardInterstitialShowTime(placement.getId());
            long laveTime = (rewardInterTime + getDisplayIntervalMillis() - System.currentTimeMillis());
            // A stored show time of zero or less counts as never shown, so loading is allowed.
            if (rewardInterTime > 0 && laveTime> 0) {
                AdLog.LogD("Minovik RvInterstitialManager", "Reward Ad canshow is false, the display interval is not reached, still need : " + laveTime);
                return false;
            }
        }
        return true;
    }

    @Override
    public void prepareLoad() {
        // Reports a load failure built from loadErrors, at most once until loadPending is cleared.
        if (!loadPending) {
            loadPending = true;
            String id = placement.getId();
            MinovikError error = new MinovikError(loadErrors);
            AbstractAdListener listener = listenerWrapper.listener;
            if (listener != null) {
                ((RewardInterstitialAdListener) listener).onAdLoadFailed(id, error);
            }
        }
    }

    @Override
    public void notifyLoadSuccess() {
        if (!loadPending) {
            // adPool must hold at least one instance here. The first pooled one is the ad reported
            // as loaded.
            MinovikAd minovikAd = getMinovikAd(adPool.get(0));
            AbstractAdListener listener = listenerWrapper.listener;
            if (listener != null) {
                ((RewardInterstitialAdListener) listener).onAdLoaded(minovikAd);
            }
            // Setting the flag after reporting keeps later calls to this method or to prepareLoad
            // from reporting again.
            loadPending = true;
        }
    }

}
