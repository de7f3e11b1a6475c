// The Minovik mediation SDK (the project's own mediation): a network adapter's banner callbacks.
package com.minovik.sdk.mediation;

import android.view.View;

/** Callbacks a network adapter gives the mediation; each does nothing unless the receiver overrides it. */
public interface BannerAdCallback {
    default void onBannerAdInitSuccess() {
    }

    default void onBannerAdInitFailed(AdapterError error) {
    }

    default void onBannerAdLoadSuccess(View adView, boolean preLoad, String bid) {
    }

    default void onBannerAdLoadSuccess(View adView, double price, boolean preLoad, String bid) {
    }

    default void onBannerAdLoadFailed(AdapterError error) {
    }

    default void onBannerAdAdClicked() {
    }

    default void onBannerAdImpression() {
    }

    default void onBannerAdImpression(double revenue, String network) {
    }

    default void onBannerAdBidSuccess(String price) {
    }

    default void onBannerAdBidFailed(AdapterError error) {
    }
}
