/*
 * One subscription purchase record whose public fields mirror the google_subs columns. The DAO
 * reads and writes these fields directly, and the getters expose a few of them.
 */
package app.billing3;

/**
 * @Desc 订阅
 */
public class SubscribeInfo {

    public String sku;
    /**
     * Stored in an integer column and copied as is; its values are not interpreted here.
     */
    public int purchaseState;

    public long purchaseTime;

    public boolean autoRenew;

    public boolean acknowledged;

    public String purchaseToken;

    public String onlyKey;

    public String getOnlyKey() {
        return onlyKey;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "SubscribeInfo{" +
                "sku='" + sku + '\'' +
                ", purchase_state=" + purchaseState +
                ", purchase_time=" + purchaseTime +
                ", is_auto_renew=" + autoRenew +
                ", is_acknowledge=" + acknowledged +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", onlyKey='" + onlyKey + '\'' +
                '}';
    }
}
