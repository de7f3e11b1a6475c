package com.soldaza.phone.business.iab.bean;

/**
 * A subscription as the Play Developer API reports it.
 */
public class SubscriptionPurchase {

    private long expiryTimeMillis;
    private boolean autoRenewing;
    /** 0 canceled by the user, 1 by the system, 2 replaced, 3 by the developer; null when not canceled. */
    private Integer cancelReason;

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public boolean checkIsUserCancel() {
        return !autoRenewing && cancelReason != null && cancelReason == 0;
    }
}
