package app.config;

import app.ui.base2.AppContext;

/**
 * The timeline constants the renderers read (frame rate of the timeline).
 */
public final class Constants {

    private static final Constants INSTANCE = new Constants();

    private Constants() {
    }

    public static Constants getInstance() {
        return INSTANCE;
    }

    /** Timeline frames per second, as the app context holds it. */
    public int getFrameRate() {
        return AppContext.getInstance().getFrameRate();
    }
}
