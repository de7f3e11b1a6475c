package app.billing4;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;

import utils.PreferenceUtils;

import app.log.LogDispatcher;
import app.subscribe.util.SkuUtils;
import app.user.ResourceStateManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP (pro) state. It is true only while a purchase or an account plan says so: a verified
 * subscription whose expiry ("pro_vip_expire_time") lies ahead, a one-time purchase or permanent
 * plan (expiry -1), an account plan ("user_id_vip_expire_time"), an acknowledged subscription the
 * store reports ("vip_status_google_cache"), or a purchase the store has just completed.
 */
public class VipManager {
    public static final String TAG = "VipManager";

    public static class SingletonHolder {
        public static final VipManager INSTANCE = new VipManager();
    }

    public static VipManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isVip() {
        return PreferenceUtils.getBoolean("pro_vip_status", false);
    }

    public void setVip(boolean vip) {
        PreferenceUtils.putBoolean("pro_vip_status", vip);
    }

    /** Reports the VIP state to the analytics user properties and returns it. */
    public boolean syncProProperties() {
        boolean vip = isVip();
        TrackEventUtils.trackProperty("is_pro", vip);
        return vip;
    }

    /** Derives the VIP state again from the stored records, then reports it. */
    public boolean refreshProState() {
        checkVipByLocalRecord();
        return syncProProperties();
    }

    /** A VIP whose valid purchase is a renewing subscription (not a one-time product). */
    public boolean hasSubscription() {
        PurchaseRecord record = getValidSubsPurchase();
        return isVip() && record != null && !TextUtils.isEmpty(record.getSku()) && !SkuUtils.isInApp(record.getSku());
    }

    /** 1 when the records hold a pro product of this edition, otherwise 0. */
    public int getProductType(List<PurchaseRecord> records) {
        if (!CollectionUtils.isEmpty(records)) {
            for (PurchaseRecord record : records) {
                if (record != null && SkuUtils.isDefinedSku(record.getSku())) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /** With no store answer, the stored expiry times and the store's cached state decide. */
    public void checkVipByLocalRecord() {
        long now = System.currentTimeMillis();
        long proExpireTime = PreferenceUtils.getLong("pro_vip_expire_time", 0L);
        long userExpireTime = PreferenceUtils.getLong("user_id_vip_expire_time", 0L);
        boolean vip = proExpireTime < 0 || proExpireTime > now || userExpireTime < 0 || userExpireTime > now
                || PreferenceUtils.getBoolean("vip_status_google_cache", false);
        LogDispatcher.debug(TAG, "checkVipByLocalRecord: " + vip);
        setVip(vip);
    }

    public void onSubsHistoryError() {
        checkVipByLocalRecord();
    }

    public void resetVipState() {
        checkVipByLocalRecord();
    }

    /**
     * The stored state decides first; then the records of this edition's pro products are verified
     * with the store server, which extends the VIP state for each one still valid.
     */
    public void checkVipByRecords(List<PurchaseRecord> records) {
        checkVipByLocalRecord();
        verifyRecords(records);
    }

    /** Purchases the store has just completed make the user VIP; they are verified afterwards. */
    public void checkVipByPurchaseRecord(List<Purchase> purchases, boolean save) {
        List<Purchase> purchased = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && !purchase.getProducts().isEmpty() && SkuUtils.isDefinedSku(purchase.getProducts().get(0))) {
                    purchased.add(purchase);
                }
            }
        }
        if (purchased.isEmpty()) {
            return;
        }
        setVip(true);
        List<PurchaseRecord> records = PurchaseRecord.valueOfPurchase(purchased);
        if (getValidSubsPurchase() == null) {
            PreferenceUtils.putString("pro_vip_valid_subs_sku", JsonUtils.toJson(records.get(0)));
        }
        if (save) {
            saveRecords(records);
        }
        verifyRecords(records);
    }

    /** History records: this edition's pro products are kept (when save is set) and verified. */
    public void checkVipByHistoryRecord(List<PurchaseHistoryRecord> records, boolean save) {
        List<PurchaseRecord> defined = new ArrayList<>();
        for (PurchaseRecord record : PurchaseRecord.valueOfHistory(records)) {
            if (SkuUtils.isDefinedSku(record.getSku())) {
                defined.add(record);
            }
        }
        if (save) {
            saveRecords(defined);
        }
        checkVipByRecords(defined);
    }

    /** The restored purchase history replaces what was known. */
    public void updatePurchaseHistory(List<PurchaseHistoryRecord> records, boolean save) {
        checkVipByHistoryRecord(records, save);
    }

    private void saveRecords(List<PurchaseRecord> records) {
        List<PurchaseRecord> subs = new ArrayList<>();
        List<PurchaseRecord> inApp = new ArrayList<>();
        for (PurchaseRecord record : records) {
            (SkuUtils.isInApp(record.getSku()) ? inApp : subs).add(record);
        }
        BillingManager.getInstance().saveSubsHistory(subs);
        BillingManager.getInstance().saveInAppHistory(inApp);
    }

    private void verifyRecords(List<PurchaseRecord> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        List<PurchaseRecord> subs = new ArrayList<>();
        List<PurchaseRecord> inApp = new ArrayList<>();
        for (PurchaseRecord record : records) {
            if (record == null || TextUtils.isEmpty(record.getPurchaseToken()) || !SkuUtils.isDefinedSku(record.getSku())) {
                continue;
            }
            (SkuUtils.isInApp(record.getSku()) ? inApp : subs).add(record);
        }
        if (!inApp.isEmpty()) {
            GooglePurchaseVerifier.getInstance3().verifyInAppPurchases(inApp, 0, null);
        }
        if (!subs.isEmpty()) {
            GooglePurchaseVerifier.getInstance3().verifySubscriptions(subs, 0, null);
        }
    }

    /** The subscription or one-time purchase that last made the user VIP, or null. */
    public static PurchaseRecord getValidSubsPurchase() {
        String json = PreferenceUtils.getString("pro_vip_valid_subs_sku", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtils.fromJson(json, PurchaseRecord.class);
    }

    public static PurchaseRecord getPurchaseRecord() {
        return getValidSubsPurchase();
    }

    /** Each purchased or granted product unlocks the resource of the same key. */
    public static void applyPurchasedFeatures(List<PurchaseRecord> records) {
        if (CollectionUtils.isEmpty(records)) {
            return;
        }
        for (PurchaseRecord record : records) {
            if (record != null && !TextUtils.isEmpty(record.getSku())) {
                ResourceStateManager2.getInstance().addUnlockedId(record.getSku());
            }
        }
    }
}
