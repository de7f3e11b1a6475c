/*
 * Turns events from the placement's RewardedInstance objects into calls on its listener, but only
 * when that listener is a RewardAdListener. onChannels passes the channels to distributeChannels
 * with RewardedInstance::new as the factory. Load results reach the listener at most once per
 * loadPending cycle: prepareLoad and notifyLoadSuccess report only while loadPending is false, and
 * both then set it.
 */
package rewarded;

import app.ad.format.AdFormat;
import app.ad.instance.AdInstance;

import ad.context.AbstractBidAds;

import android.os.Handler;
import android.os.Looper;

import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.ad.reward.RewardAdListener;
import com.minovik.sdk.mediation.AdapterError;
import com.minovik.sdk.server.Channel;
import com.minovik.sdk.server.Placement;
import com.minovik.sdk.utils.MinovikError;

import java.util.List;

/**
 * Manager of one rewarded-video placement: turns its instances' events into RewardAdListener
 * calls, and loads the next ad 3 s after one is hidden (as RvInterstitialManager does).
 */
public class RewardedManager extends AbstractBidAds<RewardedInstance> {

    public RewardedManager(Placement placement) {
        super(placement);
    }

    @Override
    public void onChannels(List<Channel> channels) {
        distributeChannels(channels, RewardedInstance::new);
    }

    private RewardAdListener listener() {
        AbstractAdListener listener = listenerWrapper.listener;
        // Any other listener type, or no listener, gives null, so the listener calls below are
        // skipped while the manager's own steps still run.
        return listener instanceof RewardAdListener ? (RewardAdListener) listener : null;
    }

    @Override
    public void onAdShown(AdInstance instance) {
        // Impression revenue is logged and revenue is dispatched whether or not a listener is set.
        logImpressionRevenue(instance, AdFormat.AdFormatSplash.REWARDED);
        RewardAdListener listener = listener();
        if (listener != null) {
            listener.onAdDisplayed(getMinovikAd(instance));
        }
        dispatchRevenue(getMinovikAd(instance));
    }

    @Override
    public void onAdRewarded(AdInstance instance) {
        RewardAdListener listener = listener();
        if (listener != null) {
            listener.onUserRewarded(getMinovikAd(instance));
        }
    }

    @Override
    public void onAdClosed(AdInstance instance) {
        RewardAdListener listener = listener();
        if (listener != null) {
            listener.onAdHidden(getMinovikAd(instance));
        }
        // loadIfNeeded runs 3000 ms after a close on the main looper, whatever thread delivered
        // the close.
        new Handler(Looper.getMainLooper()).postDelayed(this::loadIfNeeded, 3000L);
    }

    @Override
    public void onAdFailed(AdInstance instance, AdapterError error) {
        RewardAdListener listener = listener();
        if (listener != null) {
            // A null error becomes code -1 with an empty message, and the last argument is always
            // 0.
            listener.onAdDisplayFailed(getMinovikAd(instance),
                    new MinovikError(error != null ? error.getCode() : -1, error != null ? error.getMessage() : "", 0));
        }
    }

    @Override
    public void prepareLoad() {
        // Reports a failure built from loadErrors only while loadPending is false. Later calls
        // stay silent until loadPending is set back to false.
        if (!loadPending) {
            loadPending = true;
            RewardAdListener listener = listener();
            if (listener != null) {
                listener.onAdLoadFailed(placement.getId(), new MinovikError(loadErrors));
            }
        }
    }

    @Override
    public void notifyLoadSuccess() {
        if (!loadPending) {
            RewardAdListener listener = listener();
            if (listener != null) {
                // The first pooled instance is reported as the loaded ad, so adPool must not be
                // empty here or get(0) throws.
                listener.onAdLoaded(getMinovikAd(adPool.get(0)));
            }
            loadPending = true;
        }
    }
}
