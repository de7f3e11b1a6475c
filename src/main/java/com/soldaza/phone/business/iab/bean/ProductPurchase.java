package com.soldaza.phone.business.iab.bean;

/**
 * A one-time purchase as the Play Developer API reports it; purchaseState 0 is purchased,
 * 1 canceled, 2 pending.
 */
public class ProductPurchase {

    private int purchaseState;
    private long purchaseTimeMillis;

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTimeMillis() {
        return purchaseTimeMillis;
    }
}
