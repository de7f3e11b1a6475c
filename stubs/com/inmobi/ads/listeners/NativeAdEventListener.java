// Stand-in for the InMobi ads SDK (not served): no fill.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import java.util.Map;

/**
 * The native stub calls only onAdLoadFailed.
 */
public abstract class NativeAdEventListener {
    public void onAdClicked(InMobiNative ad, Map<Object, Object> params) {
    }

    public void onAdClicked(InMobiNative ad) {
    }

    public void onAdImpressed(InMobiNative ad) {
    }

    public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status) {
    }

    public void onAdFetchSuccessful(InMobiNative ad, AdMetaInfo info) {
    }

    public void onAdLoadSucceeded(InMobiNative ad, AdMetaInfo info) {
    }
}
