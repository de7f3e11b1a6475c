package control;

import melrivel.LayerParam;

/**
 * Playback control of a slide preview: layers, play state and seeking (ms).
 */
public interface PlayControl {
    int addLayer(LayerParam param);

    void play();

    void pause();

    void resume();

    void stop();

    void seekTo(float timeMs);

    void holdSeek(boolean hold);

    void destroy();
}
