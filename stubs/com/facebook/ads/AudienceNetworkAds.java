// Stand-in for the Facebook Audience Network SDK: nothing here starts it, so it is never initialized.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return false;
    }
}
