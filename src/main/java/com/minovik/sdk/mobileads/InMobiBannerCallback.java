package com.minovik.sdk.mobileads;

/** What InMobiSingleTon tells the banner adapter of one ad unit: clicks and displays. */
public interface InMobiBannerCallback {
    void onAdClick(String adUnitId);

    void onAdDisplayed(String adUnitId);
}
