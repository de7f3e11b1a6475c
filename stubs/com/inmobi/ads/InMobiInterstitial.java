// Stand-in for the InMobi ads SDK (not served): no fill.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager(() -> listener.onAdFetchFailed(this, InMobiAdRequestStatus.noFill()),
                () -> listener.onAdLoadFailed(this, InMobiAdRequestStatus.noFill()));
    }

    /** Never ready: nothing is fetched. */
    public boolean isReady() {
        return false;
    }

    public void show() {
        // This always fails, because nothing is ever loaded, whereas the InMobi SDK shows a loaded
        // ad.
        listener.onAdDisplayFailed(this);
    }
}
