// Stand-in for the GIPHY SDK content ratings (com.giphy.sdk.core.models.enums.RatingType).
package com.giphy.sdk.core.models.enums;

public enum RatingType {
    g, pg, pg13, r
}
