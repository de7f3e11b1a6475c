package app.editing.alvara;

import com.soldaza.phone.business.track.TrackEventUtils;

/**
 * Thin wrapper over TrackEventUtils for style success events.
 */
public final class TrackStyleEvents {

    public static final TrackStyleEvents INSTANCE = new TrackStyleEvents();

    /** Track picture style success */
    public void trackPictureStyleSuccess() {
        // Sends an empty string as the third argument, the same as the pip event below.
        TrackEventUtils.trackEvent("picture_style", "picture_style_suc", "");
    }

    /** Track pip style success */
    public void trackPipStyleSuccess() {
        TrackEventUtils.trackEvent("pip_style", "pip_style_suc", "");
    }
}
