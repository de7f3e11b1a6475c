package com.minovik.sdk.mobileads;

/** Display events of InMobi interstitials, by ad unit. */
public interface InMobiInterstitialCallback {
    void onAdClicked(String adUnitId);

    void onAdDismissed(String adUnitId);

    void onAdDisplayed(String adUnitId);

    void onAdDisplayFailed(String adUnitId);
}
