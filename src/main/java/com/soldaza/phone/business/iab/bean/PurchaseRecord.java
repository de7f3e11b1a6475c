/*
 * Turns billing-library purchases and history entries into flat records that carry one sku each,
 * or builds a record from a sku and time directly. The two list factories expand every entry into
 * one record per sku, and all of those records share the entry's token and purchase time.
 * valueOf(Purchase) keeps only the first sku. No factory sets pastTime, so it stays 0 until
 * setPastTime is called.
 */
package com.soldaza.phone.business.iab.bean;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * One purchased sku with its token and purchase time; pastTime is when a time-limited local grant
 * ends (0: never).
 */
public class PurchaseRecord {

    public String sku;
    public String purchaseToken;
    public long purchaseTime;
    public long pastTime;

    /**
     * Leaves purchaseToken null and pastTime 0; the other factories fill in the token right after
     * this call.
     */
    public static PurchaseRecord valueOf(String sku, long purchaseTime) {
        PurchaseRecord record = new PurchaseRecord();
        record.sku = sku;
        record.purchaseTime = purchaseTime;
        return record;
    }

    /** The record of a purchase's first sku. */
    public static PurchaseRecord valueOf(Purchase purchase) {
        List<String> skus = purchase.getSkus();
        // An empty sku list gives a record with a null sku rather than an exception; skus [a, b]
        // give a record for a alone.
        PurchaseRecord record = valueOf(skus.isEmpty() ? null : skus.get(0), purchase.getPurchaseTime());
        record.purchaseToken = purchase.getPurchaseToken();
        return record;
    }

    /** One record per sku of each purchase. */
    public static List<PurchaseRecord> valueOfPurchase(List<Purchase> purchases) {
        List<PurchaseRecord> records = new ArrayList<>();
        // A null list gives an empty list, never null, so callers can iterate the result without a
        // check.
        if (purchases == null) return records;
        for (Purchase purchase : purchases) {
            // A purchase with two skus adds two records with the same token and time; a purchase
            // with no skus adds none.
            for (String sku : purchase.getSkus()) {
                PurchaseRecord record = valueOf(sku, purchase.getPurchaseTime());
                record.purchaseToken = purchase.getPurchaseToken();
                records.add(record);
            }
        }
        return records;
    }

    /** One record per sku of each history entry. */
    public static List<PurchaseRecord> valueOfHistory(List<PurchaseHistoryRecord> history) {
        List<PurchaseRecord> records = new ArrayList<>();
        if (history == null) return records;
        for (PurchaseHistoryRecord entry : history) {
            // The expansion is the same as for purchases: one record per sku of each entry, and
            // none for an entry without skus.
            for (String sku : entry.getSkus()) {
                PurchaseRecord record = valueOf(sku, entry.getPurchaseTime());
                record.purchaseToken = entry.getPurchaseToken();
                records.add(record);
            }
        }
        return records;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public long getPastTime() {
        return pastTime;
    }

    public void setPastTime(long pastTime) {
        this.pastTime = pastTime;
    }
}
