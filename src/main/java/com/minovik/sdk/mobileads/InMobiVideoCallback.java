package com.minovik.sdk.mobileads;

/** Display and reward events of InMobi rewarded videos, by ad unit. */
public interface InMobiVideoCallback extends InMobiInterstitialCallback {
    void onAdRewarded(String adUnitId);
}
