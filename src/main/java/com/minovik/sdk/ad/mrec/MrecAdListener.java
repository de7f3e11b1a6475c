// The Minovik mediation SDK (the project's own mediation): the callbacks of its mrec ads.
package com.minovik.sdk.ad.mrec;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.utils.MinovikError;

public interface MrecAdListener extends AbstractAdListener {
    void onMrecAdLoaded(MinovikAd ad);

    void onMrecAdLoadFailed(String placementId, MinovikError error);

    void onMrecAdClicked(MinovikAd ad);

    void onMrecAdImpression(MinovikAd ad);
}
