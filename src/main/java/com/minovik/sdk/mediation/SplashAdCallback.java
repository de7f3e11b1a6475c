// The Minovik mediation SDK (the project's own mediation): a network adapter's splash callbacks.
package com.minovik.sdk.mediation;

/** Callbacks a network adapter gives the mediation; each does nothing unless the receiver overrides it. */
public interface SplashAdCallback {
    default void onSplashAdInitSuccess() {
    }

    default void onSplashAdInitFailed(AdapterError error) {
    }

    default void onSplashAdLoadSuccess(Object ad, boolean finish) {
    }

    default void onSplashAdLoadSuccess(Object ad, double price, boolean isWin, String bidId) {
    }

    default void onSplashAdLoadFailed(AdapterError error) {
    }

    default void onSplashAdShowSuccess() {
    }

    default void onSplashAdShowFailed(AdapterError error) {
    }

    default void onSplashAdAdClicked() {
    }

    default void onSplashAdDismissed() {
    }

    default void onSplashAdTick(long tick) {
    }

    default void onSplashAdBidSuccess(String price) {
    }

    default void onSplashAdBidFailed(AdapterError error) {
    }
}
