package com.soldaza.phone.business.track;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The argument forms of the tracking calls decide the event name and its properties. */
@RunWith(RobolectricTestRunner.class)
public class TrackEventUtilsTest {

    private final List<String> sent = new ArrayList<>();

    @After
    public void tearDown() {
        TrackEventUtils.observer = null;
    }

    @Test
    public void jsonValueNamesTheEventByItsSecondArgumentElseTheFirstCarriesThePair() {
        // Only this thread's events: a billing client of an earlier test may still report from its own thread.
        Thread self = Thread.currentThread();
        TrackEventUtils.observer = (event, properties) -> {
            if (Thread.currentThread() == self) sent.add(event + " " + properties);
        };

        TrackEventUtils.trackEvent("material", "material_edit_click",
                TrackEventUtils.joinParams("material_type", "sticker", "material_element_loc", 3));
        TrackEventUtils.trackButtonEvent("edit_button_click", "function", "trim");
        TrackEventUtils.trackJsonEvent("redeem_code", new JSONObject());
        TrackEventUtils.trackEvent("export_cancel", "cancel_time", "{not json");

        assertEquals("material_edit_click {\"material_type\":\"sticker\",\"material_element_loc\":3}", sent.get(0));
        assertEquals("edit_button_click {\"function\":\"trim\"}", sent.get(1));
        assertEquals("redeem_code {}", sent.get(2));
        assertEquals("export_cancel {\"cancel_time\":\"{not json\"}", sent.get(3));
    }
}
