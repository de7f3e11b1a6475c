// Stand-in for the Minovik mediation SDK (not served): the callbacks of its banner ads.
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
