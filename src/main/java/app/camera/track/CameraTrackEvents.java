/*
 * Reports camera screen and preview events by passing a fixed event name with two empty strings to
 * TrackEventUtils.trackEvent.
 */
package app.camera.track;

import com.soldaza.phone.business.track.TrackEventUtils;

public final class CameraTrackEvents {
    public static final CameraTrackEvents INSTANCE = new CameraTrackEvents();

    /**
     * Unlike the static preview methods, this is an instance method, so callers reach it through
     * INSTANCE.
     */
    public final void trackCameraShow() {
        TrackEventUtils.trackEvent("camera_show", "", "");
    }

    public static final void trackPreviewShow() {
        TrackEventUtils.trackEvent("camera_preview_show", "", "");
    }

    public static final void trackPreviewEditClick() {
        TrackEventUtils.trackEvent("camera_preview_edit_click", "", "");
    }

    public static final void trackPreviewSaveClick() {
        TrackEventUtils.trackEvent("camera_preview_save_click", "", "");
    }
}
