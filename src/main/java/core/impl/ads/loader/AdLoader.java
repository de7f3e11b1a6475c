package core.impl.ads.loader;

import ad.context.AbstractBidAds;
import app.ad.instance.AdInstance;
import com.minovik.sdk.mediation.AdapterError;

/**
 * A placement's loader as the placement drives it: start, stop and failure reports go to the
 * waterfall loader of ad.loader2; hasAds tells whether the pool held ads when the load began.
 */
public class AdLoader<T extends AdInstance> extends ad.loader2.AdLoader<T> {
    public boolean hasAds;

    public AdLoader(AbstractBidAds<T> placement) {
        super(placement);
    }

    /** Only an idle loader starts a new load. */
    public boolean canStart() {
        return isIdle();
    }

    /** Marks the loader LOADING and starts a round on the placement's executor. */
    public void start() {
        beginLoad();
    }

    public void stop() {
        release();
    }

    public void reportError(AdInstance ad, AdapterError error) {
        onAdLoadFailed(ad, error);
    }
}
