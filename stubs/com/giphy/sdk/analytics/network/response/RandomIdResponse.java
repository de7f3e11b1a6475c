// Stand-in for the GIPHY analytics SDK's random-id response envelope (com.giphy.sdk.analytics.network.response.RandomIdResponse).
package com.giphy.sdk.analytics.network.response;

import com.giphy.sdk.analytics.models.RandomId;

public class RandomIdResponse {
    public RandomId data;

    public RandomId getData() {
        return data;
    }
}
