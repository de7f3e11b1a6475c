// The Minovik mediation SDK (the project's own mediation): the corner of a native ad that holds the AdChoices icon.
package com.minovik.sdk.ad.nativead;

public enum ChoicesPlacement {
    ADCHOICES_TOP_LEFT(0), ADCHOICES_TOP_RIGHT(1), ADCHOICES_BOTTOM_RIGHT(2), ADCHOICES_BOTTOM_LEFT(3);

    private final int placement;

    ChoicesPlacement(int placement) {
        this.placement = placement;
    }

    public int getPlacement() {
        return placement;
    }
}
