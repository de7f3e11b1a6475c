// The Minovik mediation SDK (the project's own mediation): a network adapter's rewarded-interstitial callbacks.
package com.minovik.sdk.mediation;

/** Callbacks a network adapter gives the mediation; each does nothing unless the receiver overrides it. */
public interface RewardedInterstitialCallback {
    default void onRewardedInterstitialInitSuccess() {
    }

    default void onRewardedInterstitialInitFailed(AdapterError error) {
    }

    default void onRewardedInterstitialLoadSuccess(boolean isHeaderBidding, String networkTag) {
    }

    default void onRewardedInterstitialLoadSuccess(double price, boolean isHeaderBidding, String networkTag) {
    }

    default void onRewardedInterstitialLoadFailed(AdapterError error) {
    }

    default void onRewardedInterstitialAdShowSuccess() {
    }

    default void onRewardedInterstitialAdShowFailed(AdapterError error) {
    }

    default void onRewardedInterstitialAdClicked() {
    }

    default void onRewardedInterstitialAdClosed() {
    }

    default void onRewardedInterstitialAdStarted() {
    }

    default void onRewardedInterstitialAdEnded() {
    }

    default void onRewardedInterstitialAdRewarded() {
    }

    default void onRewardedInterstitialAdBidSuccess(String price) {
    }

    default void onRewardedInterstitialAdBidFailed(AdapterError error) {
    }
}
