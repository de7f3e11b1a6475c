// The Minovik mediation SDK (the project's own mediation): the callbacks of its rewardinterstitial ads.
package com.minovik.sdk.ad.rewardinterstitial;

import com.minovik.sdk.MinovikAd;
import com.minovik.sdk.ad.AbstractAdListener;
import com.minovik.sdk.utils.MinovikError;

/**
 * Adds the rewarded-interstitial events to AbstractAdListener; a load failure carries only the
 * placement id and an error, while every other callback carries the ad it concerns.
 */
public interface RewardInterstitialAdListener extends AbstractAdListener {
    void onAdLoaded(MinovikAd ad);

    void onAdLoadFailed(String placementId, MinovikError error);

    void onAdDisplayed(MinovikAd ad);

    void onAdDisplayFailed(MinovikAd ad, MinovikError error);

    void onAdClicked(MinovikAd ad);

    void onAdHidden(MinovikAd ad);

    /**
     * Start, completion and reward are separate callbacks, so a listener can learn that the ad
     * finished apart from being told to grant the reward.
     */
    void onRewardedInterstitialStarted(MinovikAd ad);

    void onRewardedInterstitialCompleted(MinovikAd ad);

    void onUserRewarded(MinovikAd ad);
}
