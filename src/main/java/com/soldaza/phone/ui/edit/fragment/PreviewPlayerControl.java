package com.soldaza.phone.ui.edit.fragment;

import app.playback.PlaybackController;

import playback2.PlayerControl;

/**
 * The player controls of an editor whose PlayFragment only previews the project (theme and
 * template editors): the shared player plays, pauses and tells its frame; there is no timeline to
 * follow it, no bottom panel and no selected clip.
 */
public class PreviewPlayerControl implements PlayerControl {

    @Override
    public float getCurrentPosition() {
        return PlaybackController.getInstance().getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return PlaybackController.getInstance().isPlaying();
    }

    @Override
    public void pause() {
        PlaybackController.getInstance().pause();
    }

    @Override
    public void seekTo(int position) {
    }

    @Override
    public void setSpeed(float speed) {
    }

    /** MainActivity scrolls its timeline to this frame; a preview has none. */
    @Override
    public void setVolume(float frame) {
    }

    /** MainActivity selects the clip picked in the preview; a preview selects none. */
    @Override
    public void setTrackMuted(int clipId, boolean muted) {
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    @Override
    public int getCurrentIndex() {
        return -1;
    }

    @Override
    public void onRendererInited() {
    }
}
