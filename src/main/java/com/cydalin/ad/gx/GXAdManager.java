package com.cydalin.ad.gx;

/**
 * The placement ids of the app's banner and medium-rectangle slots in the ad mediation.
 */
public final class GXAdManager {
    private GXAdManager() {
    }

    /** Full-width banner (import progress, export panel). */
    public static String adaptivePlacementId() {
        return "gx_banner_adaptive";
    }

    /** Medium rectangle shown inside a banner container. */
    public static String mediumRectPlacementId() {
        return "gx_banner_medium_rect";
    }

    /** Second medium-rectangle banner slot. */
    public static String mediumRectPlacementId2() {
        return "gx_banner_medium_rect_2";
    }

    /** MREC slot (download dialog, subscribe page, template cards). */
    public static String mrecPlacementId() {
        return "gx_mrec";
    }
}
