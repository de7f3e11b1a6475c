// The Minovik mediation SDK (the project's own mediation): the callbacks of its interstitial ads.
package com.minovik.sdk.ad.interstitial;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.utils.MinovikError;

public interface InterstitialAdListener extends AbstractAdListener {
    void onAdLoaded(MinovikAd ad);

    void onAdLoadFailed(String placementId, MinovikError error);

    void onAdDisplayed(MinovikAd ad);

    void onAdDisplayFailed(MinovikAd ad, MinovikError error);

    void onAdClicked(MinovikAd ad);

    void onAdHidden(MinovikAd ad);
}
