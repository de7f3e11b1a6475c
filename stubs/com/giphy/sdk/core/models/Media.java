// Stand-in for the GIPHY SDK media model (com.giphy.sdk.core.models.Media), read from the API's JSON.
package com.giphy.sdk.core.models;

public class Media {
    private String id;
    private String title;
    private Images images;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Images getImages() {
        return images == null ? new Images() : images;
    }
}
