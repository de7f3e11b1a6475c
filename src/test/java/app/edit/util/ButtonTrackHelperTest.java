package app.edit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.listener.SAEventListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.base2.AppContext;

/** J31: an editor button tap sends its analytics events to the Sensors SDK. */
@RunWith(RobolectricTestRunner.class)
public class ButtonTrackHelperTest {

    @Test
    public void trimButtonTapReachesTheAnalyticsSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.instance == null) AppContext.init(app);
        SensorsDataAPI.startWithConfigOptions(app, new SAConfigOptions(""));
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            @Override public void trackEvent(JSONObject event) { events.add(event); }
            @Override public void login() { }
            @Override public void logout() { }
            @Override public void identify() { }
            @Override public void resetAnonymousId() { }
        });

        ButtonTrackHelper.trackButtonClick(10010);

        JSONObject click = null;
        for (int i = 0; i < 100 && click == null; i++) {
            ShadowLooper.idleMainLooper();
            for (JSONObject e : events) {
                if ("edit_button_click".equals(e.optString("event"))) click = e;
            }
            if (click == null) Thread.sleep(50);
        }
        assertNotNull("edit_button_click not tracked; got " + events, click);
        assertEquals("trim", click.getJSONObject("properties").getString("function"));
    }
}
