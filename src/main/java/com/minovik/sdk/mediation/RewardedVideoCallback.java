// The Minovik mediation SDK (the project's own mediation): a network adapter's rewarded-video callbacks.
package com.minovik.sdk.mediation;

/** Callbacks a network adapter gives the mediation; each does nothing unless the receiver overrides it. */
public interface RewardedVideoCallback {
    default void onRewardedVideoInitSuccess() {
    }

    default void onRewardedVideoInitFailed(AdapterError error) {
    }

    default void onRewardedVideoLoadSuccess(boolean reserve, String markup) {
    }

    default void onRewardedVideoLoadSuccess(double price, boolean reserve, String markup) {
    }

    default void onRewardedVideoLoadFailed(AdapterError error) {
    }

    default void onRewardedVideoAdShowSuccess() {
    }

    default void onRewardedVideoAdShowFailed(AdapterError error) {
    }

    default void onRewardedVideoAdClicked() {
    }

    default void onRewardedVideoAdClosed() {
    }

    default void onRewardedVideoAdStarted() {
    }

    default void onRewardedVideoAdEnded() {
    }

    default void onRewardedVideoAdRewarded() {
    }

    default void onRewardedVideoBidSuccess(String price) {
    }

    default void onRewardedVideoBidFailed(AdapterError error) {
    }
}
