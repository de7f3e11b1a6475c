/*
 * Implements every AdListener callback with an empty body, so events are ignored and the
 * AdListenerDefaults null checks are never run.
 */
package ads;

public class EmptyAdListener implements AdListener {

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onMuteChanged(boolean muted) {

    }

    @Override
    public void onPlayStateChanged(boolean playing) {

    }

    @Override
    public void onAdComplete() {

    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onAdDismiss() {

    }

    @Override
    public void onAdShow() {

    }
}
