/*
 * Holds the click count and last-click time of one promotion, keyed by promotionTag. The tag is
 * set only by the constructor and has no setter, while the count and the time can be updated in
 * place on the same record.
 */
package com.soldaza.phone.business.promotion.bean;

/**
 * How often and when the user last clicked a promotion; stored as JSON under promotionTag.
 */
public class PromotionLocalRecord {
    public int clickCount;
    public long lastClickTimeStamp;
    public String promotionTag;

    public PromotionLocalRecord(int clickCount, long lastClickTimeStamp, String promotionTag) {
        this.clickCount = clickCount;
        this.lastClickTimeStamp = lastClickTimeStamp;
        this.promotionTag = promotionTag;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public long getLastClickTimeStamp() {
        return lastClickTimeStamp;
    }

    public void setLastClickTimeStamp(long lastClickTimeStamp) {
        this.lastClickTimeStamp = lastClickTimeStamp;
    }

    public String getPromotionTag() {
        return promotionTag;
    }
}
