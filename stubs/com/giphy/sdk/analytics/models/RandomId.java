// Stand-in for the GIPHY analytics SDK's random-id model (com.giphy.sdk.analytics.models.RandomId).
package com.giphy.sdk.analytics.models;

import com.google.gson.annotations.SerializedName;

public class RandomId {
    @SerializedName("random_id")
    public String randomId;

    public String getRandomId() {
        return randomId;
    }
}
