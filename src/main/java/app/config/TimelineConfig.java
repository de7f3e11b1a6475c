package app.config;

import app.ui.base2.AppContext;

/**
 * Timeline scale: density is the number of timeline frames in one second.
 */
public final class TimelineConfig {
    private static final TimelineConfig INSTANCE = new TimelineConfig();

    public float density = 30f;

    private TimelineConfig() {
    }

    public static TimelineConfig getInstance() {
        int fps = AppContext.getInstance().getFrameRate();
        if (fps > 0)
            INSTANCE.density = fps;
        return INSTANCE;
    }
}
