/*
 * Exposes one process-wide AudioPlayer that implements the music component's player interface by
 * forwarding play, pause, resume and destroy to a single MediaAudioPlayer. Each method goes
 * through the static instance's player rather than this object's, so any AudioPlayer, including
 * one built with the public constructor, drives the same playback.
 */
package audio.player;

import android.content.Context;

import com.calnonex.component.base.component.music.IAudioPlayer;

/**
 * A simple audio player for the music component.
 */
public final class AudioPlayer implements IAudioPlayer {

    public final MediaAudioPlayer player = new MediaAudioPlayer();

    @Override
    public void play(Context context, String url) {
        instance.player.setSource(context, url).play();
    }

    @Override
    public void onPause() {
        instance.player.pause();
    }

    @Override
    public void onResume() {
        instance.player.resume();
    }

    @Override
    public void onDestroy() {
        instance.player.destroy();
    }

    public static final class SingletonHolder {

        public static final SingletonHolder holder = new SingletonHolder();
        public static final AudioPlayer instance = new AudioPlayer();

        public final AudioPlayer getInstance() {
            return instance;
        }
    }

    /**
     * Initializing this field loads SingletonHolder, whose initializer constructs an AudioPlayer
     * while this class is still initializing; that works because the constructor reads no static
     * state.
     */
    public static final AudioPlayer instance = SingletonHolder.holder.getInstance();

    public AudioPlayer() {
    }

    public static final class Companion {

        public Companion() {
        }

        public final AudioPlayer getInstance() {
            return AudioPlayer.getInstance();
        }
    }

    public static final Companion Companion = new Companion();

    public static final AudioPlayer getInstance() {
        return instance;
    }
}
