package com.soldaza.phone.business.iab.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase history as sent with the tracking event: the skus and their purchase times.
 */
public class PurchaseHistoryTrackBean {

    private final List<Item> purchases = new ArrayList<>();

    private static class Item {
        String sku;
        long purchase_time;
    }

    /** The records as tracking JSON. */
    public String trans(List<PurchaseRecord> records) {
        purchases.clear();
        if (records != null) {
            for (PurchaseRecord record : records) {
                Item item = new Item();
                item.sku = record.getSku();
                item.purchase_time = record.getPurchaseTime();
                purchases.add(item);
            }
        }
        return new Gson().toJson(this);
    }
}
