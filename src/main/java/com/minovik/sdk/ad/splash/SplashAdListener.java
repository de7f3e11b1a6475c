// The Minovik mediation SDK (the project's own mediation): the callbacks of its splash ads.
package com.minovik.sdk.ad.splash;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.utils.MinovikError;

public interface SplashAdListener extends AbstractAdListener {
    void onSplashAdLoaded(MinovikAd ad);

    void onSplashAdFailed(String placementId, MinovikError error);

    void onSplashAdTick(MinovikAd ad, long millisUntilFinished);

    void onSplashAdShowed(MinovikAd ad);

    void onSplashAdShowFailed(MinovikAd ad, MinovikError error);

    void onSplashAdClicked(MinovikAd ad);

    void onSplashAdDismissed(MinovikAd ad);
}
