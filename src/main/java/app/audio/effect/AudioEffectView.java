/*
 * Callbacks a sound list page receives: load outcome, one row redraw, and end of preview playback.
 */
package app.audio.effect;

import app.ui.base2.BaseView;

public interface AudioEffectView extends BaseView {
    void onDataLoaded(boolean success);

    void notifyItemChanged(int position);

    void onPlaybackComplete();
}
