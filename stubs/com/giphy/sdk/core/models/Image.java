// Stand-in for the GIPHY SDK rendition model (com.giphy.sdk.core.models.Image), read from the API's JSON.
package com.giphy.sdk.core.models;

import com.google.gson.annotations.SerializedName;

/** One rendition of a media item: its GIF URL and size in pixels (the API sends sizes as strings). */
public class Image {
    @SerializedName("url")
    private String gifUrl;
    private String width;
    private String height;

    public String getGifUrl() {
        return gifUrl;
    }

    public int getWidth() {
        return parse(width);
    }

    public int getHeight() {
        return parse(height);
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
