/*
 * Callbacks an ad reports to its listener as it loads, fails, shows, plays, changes mute or
 * visibility, completes, is clicked and is dismissed. The nested AdListenerDefaults gives one
 * static handler per callback except onAdDismiss's twin pairs; each handler takes the listener and
 * only passes it to NullChecks.checkParameter under the name "this". Implementations call those
 * handlers from their own callbacks to share that single check.
 */
package ads;

import checks.NullChecks;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed();

    /**
     * The flag carries the new state, so one callback covers both showing and hiding.
     */
    void onVisibilityChanged(boolean visible);

    void onMuteChanged(boolean muted);

    void onPlayStateChanged(boolean playing);

    void onAdComplete();

    void onAdClick();

    void onAdDismiss();

    void onAdShow();

    /**
     * Holds no state and adds no behaviour beyond the check, so a callback that forwards here does
     * nothing else unless it adds its own code.
     */
    public static final class AdListenerDefaults {
        public static void handleAdClick(final AdListener listener) {
            NullChecks.checkParameter(listener, "this");
        }

        public static void handleAdDismiss(final AdListener listener) {
            NullChecks.checkParameter(listener, "this");
        }

        public static void handleMuteChanged(final AdListener listener, final boolean muted) {
            NullChecks.checkParameter(listener, "this");
        }

        public static void handleAdComplete(final AdListener listener) {
            NullChecks.checkParameter(listener, "this");
        }

        public static void handleAdLoaded(final AdListener listener) {
            NullChecks.checkParameter(listener, "this");
        }

        public static void handleAdFailed(final AdListener listener) {
            NullChecks.checkParameter(listener, "this");
        }

        public static void handleAdShow(final AdListener listener) {
            NullChecks.checkParameter(listener, "this");
        }

        public static void handlePlayStateChanged(final AdListener listener, final boolean playing) {
            NullChecks.checkParameter(listener, "this");
        }

        public static void handleVisibilityChanged(final AdListener listener, final boolean visible) {
            NullChecks.checkParameter(listener, "this");
        }
    }
}
