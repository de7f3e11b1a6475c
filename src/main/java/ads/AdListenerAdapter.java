/*
 * Implements every AdListener callback by forwarding to the matching AdListenerDefaults handler
 * with itself and any flag, so a subclass overrides only the events it cares about.
 */
package ads;

public class AdListenerAdapter implements AdListener {
    @Override
    public void onAdLoaded() {
        AdListenerDefaults.handleAdLoaded(this);
    }

    @Override
    public void onAdFailed() {
        AdListenerDefaults.handleAdFailed(this);
    }

    /**
     * The flag is passed through unchanged; the default handler ignores it after its check.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        AdListenerDefaults.handleVisibilityChanged(this, visible);
    }

    @Override
    public void onMuteChanged(boolean muted) {
        AdListenerDefaults.handleMuteChanged(this, muted);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        AdListenerDefaults.handlePlayStateChanged(this, playing);
    }

    @Override
    public void onAdComplete() {
        AdListenerDefaults.handleAdComplete(this);
    }

    @Override
    public void onAdClick() {
        AdListenerDefaults.handleAdClick(this);
    }

    @Override
    public void onAdDismiss() {
        AdListenerDefaults.handleAdDismiss(this);
    }

    @Override
    public void onAdShow() {
        AdListenerDefaults.handleAdShow(this);
    }
}
