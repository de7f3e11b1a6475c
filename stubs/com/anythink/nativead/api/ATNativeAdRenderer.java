// Stand-in for the TopOn (AnyThink) ad SDK (not served): no fill.
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;

/** The app's own rendering of a native ad: builds the view, then binds the ad's assets into it. */
public interface ATNativeAdRenderer<T extends CustomNativeAd> {
    View createView(Context context, int networkType);

    void renderAdView(View view, T ad);
}
