// Stand-in for the GIPHY SDK renditions model (com.giphy.sdk.core.models.Images), read from the API's JSON.
package com.giphy.sdk.core.models;

import com.google.gson.annotations.SerializedName;

public class Images {
    @SerializedName("fixed_width_small")
    private Image fixedWidthSmall;
    @SerializedName("fixed_height_small")
    private Image fixedHeightSmall;
    private Image original;

    public Image getFixedWidthSmall() {
        return fixedWidthSmall;
    }

    public Image getFixedHeightSmall() {
        return fixedHeightSmall;
    }

    public Image getOriginal() {
        return original;
    }
}
