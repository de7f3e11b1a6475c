// The Minovik mediation SDK (the project's own mediation): a network adapter's native-ad callbacks.
package com.minovik.sdk.mediation;

/** Callbacks a network adapter gives the mediation; each does nothing unless the receiver overrides it. */
public interface NativeAdCallback {
    default void onNativeAdInitSuccess() {
    }

    default void onNativeAdInitFailed(AdapterError error) {
    }

    default void onNativeAdLoadSuccess(AdnAdInfo adInfo, boolean preLoad, String bid) {
    }

    default void onNativeAdLoadSuccess(AdnAdInfo adInfo, double price, boolean preLoad, String bid) {
    }

    default void onNativeAdLoadFailed(AdapterError error) {
    }

    default void onNativeAdAdClicked() {
    }

    default void onNativeAdImpression() {
    }

    default void onNativeAdBidSuccess(String price) {
    }

    default void onNativeAdBidFailed(AdapterError error) {
    }
}
