/*
 * Captures the generic type List<PurchaseRecord> by subclassing Gson's TypeToken, so it can be
 * used for deserialization.
 */
package app.promotion;

import com.soldaza.phone.business.iab.bean.PurchaseRecord;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PurchaseRecordType extends TypeToken<List<PurchaseRecord>> {
    
}
