/*
 * Counts calls and, once a second or more has passed since the last report, logs the count as
 * frames per second and restarts it; the first call reports at once, since lastLogTime starts at
 * -1.
 */
package app.camera2;

import app.log2.Logger;

public class FpsCounter {

    public static long lastLogTime = -1;
    public static int frameCount;

    public static void logFps(String tag) {
        frameCount++;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLogTime >= 1000) {
            Logger.e(tag, "monitorFPS. FPS in preview callback = " + frameCount);
            frameCount = 0;
            lastLogTime = currentTime;
        }
    }
}
