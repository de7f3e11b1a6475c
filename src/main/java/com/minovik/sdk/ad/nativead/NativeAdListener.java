// The Minovik mediation SDK (the project's own mediation): the callbacks of its nativead ads.
package com.minovik.sdk.ad.nativead;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.utils.MinovikError;

public interface NativeAdListener extends AbstractAdListener {
    void onNativeAdLoaded(MinovikAd ad);

    void onNativeAdLoadFailed(String placementId, MinovikError error);

    void onNativeAdClicked(MinovikAd ad);

    void onNativeAdImpression(MinovikAd ad);
}
