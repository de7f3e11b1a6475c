// The Minovik mediation SDK (the project's own mediation): the shown-ad description its listeners receive.
package com.minovik.sdk;

import com.minovik.sdk.utils.CommonConstants;

/** What a listener learns about a loaded or shown ad. */
public interface MinovikAd {
    CommonConstants.ADTYPE getAdType();

    String getAdUnitId();

    double getEcpm();

    String getNetworkName();

    String getPlacement();

    double getRevenue();

    String getCreativeId();

    String getNetworkPlacement();

    String getAdValue(String key);

    String getAdValue(String key, String subKey);
}
