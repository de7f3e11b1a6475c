/*
 * Forwards each AdListener callback to its AdListenerDefaults handler, and turns two of them into
 * extra hooks. onAdFailed then calls onAdUnavailable, and onMuteChanged calls onRewardResult with
 * the same flag. The remaining public methods are empty hooks for subclasses.
 */
package ads;

public class DefaultAdListener implements AdListener {
    @Override
    public void onAdLoaded() {
        AdListenerDefaults.handleAdLoaded(this);
    }

    @Override
    public void onAdFailed() {
        AdListenerDefaults.handleAdFailed(this);
        // Runs after the default handler, so an override of onAdUnavailable sees every failure
        // unless onAdFailed itself is overridden.
        onAdUnavailable();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        AdListenerDefaults.handleVisibilityChanged(this, visible);
    }

    @Override
    public void onMuteChanged(boolean muted) {
        AdListenerDefaults.handleMuteChanged(this, muted);
        // The reward helper reports a rewarded ad's outcome here.
        onRewardResult(muted);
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

    /**
     * Does nothing here; overriding it is the way to react to a click on the ad's banner.
     */
    public void onBannerClick() {
    }

    /**
     * Empty hook: none of this class's callbacks calls reportProgress, onAdStarted or onAdClosed,
     * so they run only if other code calls them.
     */
    public void reportProgress(final double progress) {

    }

    public void onRewardResult(boolean isSuccess) {
    }

    public void onAdStarted(boolean isSuccess) {
    }

    public void onAdUnavailable() {
    }

    public void onAdClosed() {
    }
}
