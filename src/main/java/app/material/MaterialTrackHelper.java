/*
 * Builds and sends analytics events for material features through TrackEventUtils. Failures are
 * logged under a fixed tag rather than thrown.
 */
package app.material;

import app.log.LogDispatcher;

import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.cydalin.common.json.JsonUtils;

import kotlin.Result;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;

public final class MaterialTrackHelper {
    public static final MaterialTrackHelper INSTANCE = new MaterialTrackHelper();

    public final JSONObject toTrackJson(TrackMaterialBean trackMaterialBean) {
        try {
            Result.Companion companion = Result.Companion;
            JSONObject jsonObject = JsonUtils.toJsonObject(trackMaterialBean);
            // Rewrites is_pro_material as its string form, so true becomes the text true. If the
            // key is absent, get throws, and the method logs the error and returns null.
            jsonObject.put("is_pro_material", String.valueOf(jsonObject.get("is_pro_material")));
            return jsonObject;
        } catch (Throwable throwable) {
            Result.Companion companion = Result.Companion;
            Throwable exception = throwable;
            if (exception != null) {
                String message = exception.getMessage();
                if (message != null) {
                    LogDispatcher.error("MaterialPackageTrackHelper", message);
                }
            }
            return null;
        }
    }

    public final void trackInspirationTab(String tabName) {
        // The tab is reported twice, once as a key-value event here and once as a JSON event
        // below. A null tabName becomes the text null in the JSON.
        TrackEventUtils.trackEvent("inspiration_data", "ins_tab_name", tabName);
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("ins_tab_name", String.valueOf(tabName));
            TrackEventUtils.trackEventJson("inspiration_data", jSONObject);
            result = Unit.INSTANCE;
        } catch (Throwable throwable) {
            Result.Companion companion = Result.Companion;
            result = throwable;
        }
        // result holds Unit on success or the caught Throwable on failure, and only a throwable
        // that has a message gets logged.
        Throwable exception = result instanceof Throwable ? (Throwable) result : null;
        if (exception != null) {
            String message = exception.getMessage();
            if (message != null) {
                LogDispatcher.error("MaterialPackageTrackHelper", message);
            }
        }
    }
}
