// The Minovik mediation SDK (the project's own mediation): a network adapter's interstitial callbacks.
package com.minovik.sdk.mediation;

/** Callbacks a network adapter gives the mediation; each does nothing unless the receiver overrides it. */
public interface InterstitialAdCallback {
    default void onInterstitialAdInitSuccess() {
    }

    default void onInterstitialAdInitFailed(AdapterError error) {
    }

    default void onInterstitialAdLoadSuccess(boolean reserve, String markup) {
    }

    default void onInterstitialAdLoadSuccess(double price, boolean reserve, String markup) {
    }

    default void onInterstitialAdLoadFailed(AdapterError error) {
    }

    default void onInterstitialAdShowSuccess() {
    }

    default void onInterstitialAdShowFailed(AdapterError error) {
    }

    default void onInterstitialAdClicked() {
    }

    default void onInterstitialAdClosed() {
    }

    default void onInterstitialBidSuccess(String price) {
    }

    default void onInterstitialBidFailed(AdapterError error) {
    }
}
