// Stand-in for the TopOn (AnyThink) ad SDK (not served): no fill.
package com.anythink.nativead.unitgroup.api;

import android.view.View;
import android.view.ViewGroup;

/** The assets of a native ad: texts, image URLs, network views. */
public class CustomNativeAd {
    private final String title;
    private final String descriptionText;
    private final String callToActionText;
    private final String iconImageUrl;
    private final String mainImageUrl;
    private final String adChoiceIconUrl;

    public CustomNativeAd(String title, String descriptionText, String callToActionText, String iconImageUrl,
                          String mainImageUrl, String adChoiceIconUrl) {
        this.title = title;
        this.descriptionText = descriptionText;
        this.callToActionText = callToActionText;
        this.iconImageUrl = iconImageUrl;
        this.mainImageUrl = mainImageUrl;
        this.adChoiceIconUrl = adChoiceIconUrl;
    }

    /** No network's media view here; the renderer then shows the main image. */
    public View getAdMediaView(ViewGroup parent, int width) {
        return null;
    }

    /** No network's icon view here; the renderer then shows the icon image. */
    public View getAdIconView() {
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public String getAdChoiceIconUrl() {
        return adChoiceIconUrl;
    }
}
