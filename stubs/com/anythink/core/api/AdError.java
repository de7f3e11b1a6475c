// Stand-in for the TopOn (AnyThink) ad SDK (not served): no fill.
package com.anythink.core.api;

/** Why a request got no ad or an ad could not be shown. */
public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public static AdError noFill() {
        return new AdError("4001", "No Fill");
    }

    public String getFullErrorInfo() {
        return "code:" + code + ", desc:" + desc;
    }

    @Override
    public String toString() {
        return getFullErrorInfo();
    }
}
