// Stand-in for the InMobi ads SDK (not served): no fill.
package com.inmobi.ads;

/** Why a request got no ad. */
public class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    static InMobiAdRequestStatus noFill() {
        return new InMobiAdRequestStatus("No Fill");
    }
}
