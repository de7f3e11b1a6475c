/*
 * Shows or hides the spinner and tells the listener only on an actual change, because setLoading
 * compares the wanted state with the current visibility first.
 */
package app.camera.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A centred progress spinner shown while a camera effect resource loads; it reports each change of
 * visibility to its StickerListener.
 */
public class LoadingView extends FrameLayout {
    private StickerListener listener;

    public LoadingView(Context context) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts hidden, so the first show() counts as a change and reaches the listener.
        setVisibility(GONE);
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public void show() {
        setLoading(true);
    }

    public void hide() {
        setLoading(false);
    }

    public boolean isLoading() {
        return getVisibility() == VISIBLE;
    }

    private void setLoading(boolean loading) {
        // Repeated show() or hide() calls return here, so the listener does not hear the same
        // state twice from them.
        if (isLoading() == loading) return;
        setVisibility(loading ? VISIBLE : GONE);
        if (listener != null) listener.onLoadingStateChanged(loading);
    }
}
