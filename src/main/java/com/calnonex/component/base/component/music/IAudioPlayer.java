package com.calnonex.component.base.component.music;

import android.content.Context;

/**
 * Plays a template's music (a file or URL) and follows the screen's lifecycle.
 */
public interface IAudioPlayer {

    void play(Context context, String url);

    void onPause();

    void onResume();

    void onDestroy();
}
