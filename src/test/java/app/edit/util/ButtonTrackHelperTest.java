/*
 * Taps button id 10010 through ButtonTrackHelper.trackButtonClick and checks where the resulting
 * "edit_button_click" event lands. The first test looks in the Sensors analytics SDK, seen through
 * an event listener. The second looks in the log directory written by FileLogger. Delivery is
 * asynchronous, so both tests poll with sleeps and main-looper idling. The second test rewrites
 * logger.cfg and restarts LogDispatcher, then restores the dispatcher's static state in a finally
 * block.
 */
package app.edit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.FileLogger;
import app.log.LogDispatcher;
import app.ui.base2.AppContext;

/** An editor button tap sends its analytics events to the Sensors SDK and to the log files. */
@RunWith(RobolectricTestRunner.class)
public class ButtonTrackHelperTest {

    @Test
    public void trimButtonTapReachesTheAnalyticsSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext is static and may already have been set by an earlier test in the same JVM,
        // so it is initialised only once.
        if (AppContext.instance == null) AppContext.init(app);
        SensorsDataAPI.startWithConfigOptions(app, new SAConfigOptions(""));
        // A copy-on-write list lets the listener add events from another thread while the polling
        // loop iterates over the list.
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
        // Runs up to 100 rounds of 50 ms, about 5 s, idling the main looper each round so work
        // posted to it runs.
        for (int i = 0; i < 100 && click == null; i++) {
            ShadowLooper.idleMainLooper();
            for (JSONObject e : events) {
                if ("edit_button_click".equals(e.optString("event"))) click = e;
            }
            if (click == null) Thread.sleep(50);
        }
        assertNotNull("edit_button_click not tracked; got " + events, click);
        // The assertion expects id 10010 to be reported with the function "trim".
        assertEquals("trim", click.getJSONObject("properties").getString("function"));
    }

    @Test
    public void trackedEventIsWrittenToTheLogFileWhenFileOutputIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.instance == null) AppContext.init(app);
        // The config file is written before LogDispatcher.init, so the new config can pick up file
        // output.
        Files.write(new File(app.getFilesDir(), "logger.cfg").toPath(),
                "log_output_type=file\n".getBytes(StandardCharsets.ISO_8859_1));
        // The start's worker ends before the config is made anew and a worker started for it:
        // one still writing when stopped would, on ending, clear the queue of the next.
        stopFileLoggerWorker();
        // Clearing the static config makes init build a new one from the file just written.
        LogDispatcher.config = null;
        LogDispatcher.init(app).setEnabled(true);
        try {
            ButtonTrackHelper.trackButtonClick(10010);

            File logDir = new File(LogDispatcher.getConfig().getLogDir());
            String text = "";
            for (int i = 0; i < 100 && !text.contains("edit_button_click"); i++) {
                Thread.sleep(50);
                File[] files = logDir.listFiles();
                text = "";
                // Text is rebuilt from every file in the log directory on each pass, because the
                // event may sit in any of them.
                if (files != null) for (File f : files) text += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
            // Expects the event name followed by its properties as JSON on the written line.
            assertTrue("log dir " + logDir + " holds: " + text, text.contains("edit_button_click {\"function\":\"trim\"}"));
        } finally {
            // Removing the sink and clearing the config keep later tests from writing to the log
            // files.
            LogDispatcher.removeSink(FileLogger.getInstance());
            stopFileLoggerWorker();
            LogDispatcher.config = null;
        }
    }

    /** Stops the file logger's worker and waits until it has ended. */
    private static void stopFileLoggerWorker() throws InterruptedException {
        // The thread is read before stop so that the worker that was running is the one joined;
        // when none ran, the join is skipped.
        Thread worker = FileLogger.getInstance().worker;
        FileLogger.getInstance().stop();
        if (worker != null) worker.join();
    }
}
