// Stand-in for the InMobi ads SDK (not served): no fill.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.NativeAdEventListener;

public class InMobiNative {
    private final long placementId;
    private final NativeAdEventListener listener;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        // This reports no fill at once, whereas the InMobi SDK requests an ad.
        listener.onAdLoadFailed(this, InMobiAdRequestStatus.noFill());
    }

    public boolean isReady() {
        return false;
    }

    public void destroy() {
    }
}
