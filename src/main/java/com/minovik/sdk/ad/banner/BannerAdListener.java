// The Minovik mediation SDK (the project's own mediation): the callbacks of its banner ads.
package com.minovik.sdk.ad.banner;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.utils.MinovikError;

public interface BannerAdListener extends AbstractAdListener {
    void onBannerAdLoaded(MinovikAd ad);

    void onBannerAdLoadFailed(String placementId, MinovikError error);

    void onBannerAdClicked(MinovikAd ad);

    void onBannerAdImpression(MinovikAd ad);
}
