package app.billing4;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;
import com.soldaza.phone.business.iab.bean.PurchaseRecord;

import java.util.ArrayList;
import java.util.List;

import app.subscribe.util.SkuUtils;
import app.user.ResourceStateManager2;
import utils.PreferenceUtils;

/**
 * The VIP (pro) state. It is set only by what the store, the purchase verifier or the account
 * server report: purchase records are handed to GooglePurchaseVerifier, which sets VIP when the
 * store confirms them; expiry times are the ones the verifier and UserStateManager store.
 */
public class VipManager {

    private static final String KEY_VIP = "pro_vip_status";
    private static final String KEY_EXPIRE = "pro_vip_expire_time";
    private static final String KEY_USER_EXPIRE = "user_id_vip_expire_time";
    private static final String KEY_VALID_SUBS = "pro_vip_valid_subs_sku";

    private static final VipManager INSTANCE = new VipManager();

    private Boolean vip;

    public static VipManager getInstance() {
        return INSTANCE;
    }

    public boolean isVip() {
        if (vip == null) vip = PreferenceUtils.getBoolean(KEY_VIP, false);
        return vip;
    }

    public void setVip(boolean isVip) {
        vip = isVip;
        PreferenceUtils.putBoolean(KEY_VIP, isVip);
    }

    /** Drops VIP once every stored expiry time (none of them permanent, -1) has passed; returns the VIP state. */
    public boolean syncProProperties() {
        long googleExpire = PreferenceUtils.getLong(KEY_EXPIRE, 0L);
        long userExpire = PreferenceUtils.getLong(KEY_USER_EXPIRE, 0L);
        long latest = Math.max(googleExpire, userExpire);
        if (isVip() && googleExpire >= 0 && userExpire >= 0 && latest > 0 && latest <= System.currentTimeMillis()) {
            setVip(false);
        }
        return isVip();
    }

    public boolean refreshProState() {
        checkVipByLocalRecord();
        return syncProProperties();
    }

    public boolean hasSubscription() {
        return isVip() && getValidSubsPurchase() != null;
    }

    public void resetVipState() {
        setVip(false);
        PreferenceUtils.putLong(KEY_EXPIRE, 0L);
        PreferenceUtils.putString(KEY_VALID_SUBS, "");
    }

    /** 1 when a record is a pro product, else 0. */
    public int getProductType(List<PurchaseRecord> records) {
        if (records != null) {
            for (PurchaseRecord record : records) {
                if (record != null && SkuUtils.isProSku(record.getSku(), false)) return 1;
            }
        }
        return 0;
    }

    /** Hands the pro records to the verifier: one-time products and subscriptions separately. */
    public void checkVipByRecords(List<PurchaseRecord> records) {
        if (CollectionUtils.isEmpty(records)) return;
        List<PurchaseRecord> inApp = new ArrayList<>();
        List<PurchaseRecord> subs = new ArrayList<>();
        for (PurchaseRecord record : records) {
            if (record == null || !SkuUtils.isProSku(record.getSku(), false)) continue;
            if (SkuUtils.isInApp(record.getSku())) inApp.add(record);
            else subs.add(record);
        }
        if (!inApp.isEmpty()) GooglePurchaseVerifier.getInstance3().verifyInAppPurchases(inApp, 0, null);
        if (!subs.isEmpty()) GooglePurchaseVerifier.getInstance3().verifySubscriptions(subs, 0, null);
    }

    public void checkVipByLocalRecord() {
        checkVipByRecords(BillingManager.getInstance().getAllPurchaseRecords());
    }

    public void checkVipByPurchaseRecord(List<Purchase> purchases, boolean restore) {
        checkVipByRecords(PurchaseRecord.valueOfPurchase(purchases));
    }

    public void checkVipByHistoryRecord(List<PurchaseHistoryRecord> records, boolean restore) {
        checkVipByRecords(PurchaseRecord.valueOfHistory(records));
    }

    public void updatePurchaseHistory(List<PurchaseHistoryRecord> records, boolean restore) {
        checkVipByHistoryRecord(records, restore);
    }

    /** The store's history could not be read: the records kept on the device are checked instead. */
    public void onSubsHistoryError() {
        checkVipByLocalRecord();
    }

    /** The subscription the verifier last found valid, or null. */
    public static PurchaseRecord getValidSubsPurchase() {
        String json = PreferenceUtils.getString(KEY_VALID_SUBS, "");
        return TextUtils.isEmpty(json) ? null : JsonUtils.fromJson(json, PurchaseRecord.class);
    }

    /** The latest subscription purchase kept on the device, else the valid one. */
    public static PurchaseRecord getPurchaseRecord() {
        PurchaseRecord latest = null;
        List<PurchaseRecord> records = BillingManager.getInstance().getSubsHistoryRecords();
        if (records != null) {
            for (PurchaseRecord record : records) {
                if (record != null && (latest == null || record.getPurchaseTime() > latest.getPurchaseTime())) latest = record;
            }
        }
        return latest != null ? latest : getValidSubsPurchase();
    }

    /** Each purchased product unlocks the material or feature of its id. */
    public static void applyPurchasedFeatures(List<PurchaseRecord> records) {
        if (records == null) return;
        for (PurchaseRecord record : records) {
            if (record != null && !TextUtils.isEmpty(record.getSku())) {
                ResourceStateManager2.getInstance().addUnlockedId(record.getSku());
            }
        }
    }
}
