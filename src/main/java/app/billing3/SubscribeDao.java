/*
 * Declares storage for subscription and in-app purchase records, plus a helper that builds one
 * subscription record from purchase fields and inserts it.
 */
package app.billing3;

import java.util.List;

public abstract class SubscribeDao {

    public abstract void insertSubscribes(SubscribeInfo... infos);

    public abstract void insertInApps(InAppProduct... products);

    public abstract List<SubscribeInfo> getAllSubscribes();

    /**
     * onlyKey is left null here, so the inserted row has a null only_key until updateOnlyKey sets
     * it for that sku.
     */
    public void saveSubscribe(String sku, long purchase_time, int purchase_state, boolean autoRenew, boolean acknowledged, String token){
        SubscribeInfo subscribeInfo  = new SubscribeInfo();
        subscribeInfo.sku = sku;
        subscribeInfo.purchaseState = purchase_state;
        subscribeInfo.purchaseTime = purchase_time;
        subscribeInfo.acknowledged = acknowledged;
        subscribeInfo.autoRenew = autoRenew;
        subscribeInfo.purchaseToken = token;
        insertSubscribes(subscribeInfo);
    }

    public abstract int updateOnlyKey(String sku,String onlyKey);

}
