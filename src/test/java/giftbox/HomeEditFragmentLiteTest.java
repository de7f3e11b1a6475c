package giftbox;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.listener.SAEventListener;
import com.soldaza.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J31: the program's start sets up the analytics SDK, and a tap on the home's add button reaches it as an event. */
@RunWith(RobolectricTestRunner.class)
public class HomeEditFragmentLiteTest {

    @Test
    public void addButtonTapReachesTheAnalyticsSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            @Override public void trackEvent(JSONObject event) { events.add(event); }
            @Override public void login() { }
            @Override public void logout() { }
            @Override public void identify() { }
            @Override public void resetAnonymousId() { }
        });
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        home.findViewById(R.id.iv_home_lite_add_btn).performClick();

        JSONObject click = null;
        for (int i = 0; i < 100 && click == null; i++) {
            ShadowLooper.idleMainLooper();
            for (JSONObject e : events) {
                if ("lite_home_add_click".equals(e.optString("event"))) click = e;
            }
            if (click == null) Thread.sleep(50);
        }
        assertNotNull("lite_home_add_click not tracked; got " + events, click);
    }
}
