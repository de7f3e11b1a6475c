/*
 * Plays one audio source through an AudioPlayer from CodecFactory and keeps volume, mute, seek
 * target and play mode across player rebuilds. setSource stores the path, and a non-empty path
 * leads to prepare. prepare builds and prepares a new player, applies any pending seek, destroys
 * the old player, swaps in the new one and reapplies volume. System volume changes reach setVolume
 * through a SysVolumeBroadcastReceiver that prepare registers and destroy unregisters. In playMode
 * 1, seek and sync positions past the track end are wrapped back into the track. In mode 0, resume
 * stops once the position is past the end.
 */
package zendato;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.codec2.CodecFactory;
import app.util4.AssetUtil;
import com.cydelor.slideplayersdk.receiver.SysVolumeBroadcastReceiver;
import errors.DecodeError2;
import app.log2.Logger;
import media.codec.AudioPlayer;

public class AudioEngine implements AudioPlayer.AudioPlayerListener {
    public final Context appContext;
    public AudioPlayer player;
    public String sourcePath = "";
    public float volume = 1f;
    /**
     * -1 means no seek is waiting; prepare applies only values above 0.
     */
    public float pendingSeek = -1;
    public boolean muted;
    public int playMode = 0;
    /**
     * Last position from seekTo or syncPosition; resume and syncPosition compare it with the track
     * duration.
     */
    public long position = 0;
    public boolean prepared = false;

    public SysVolumeBroadcastReceiver volumeReceiver;

    public AudioEngine(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void onError(AudioPlayer player, DecodeError2 error) {
        // Errors are only logged; the player is not rebuilt or stopped here.
        Logger.log("SPAudioEngine", "onErrorInfo, code: " + error.code + ", msg: " + error.msg);
    }

    public final void registerVolumeListener() {
        // Registers at most once while registered; unregister clears the receiver reference, so a
        // later call after unregistering registers again.
        if (volumeReceiver != null) {
            return;
        }
        volumeReceiver = new SysVolumeBroadcastReceiver(appContext);
        volumeReceiver.register();
        volumeReceiver.setListener(new SysVolumeBroadcastReceiver.OnVolumeChangeListener() {
            @Override
            public void onVolumeChanged(float volume) {
                Logger.e("SPAudioEngine", "onSysVolumeChangeChanged: " + volume);
                setVolume(volume);
            }
        });
    }

    public void destroy() {
        Logger.log("SPAudioEngine", "lifecycle-operation-destroy");
        unregisterVolumeListener();
        if (player != null) {
            player.destroy();
            player = null;
        }
        // Volume, mute, playMode, sourcePath and pendingSeek survive destroy, so a following
        // setSource restores them on the new player.
        prepared = false;
    }

    public final void unregisterVolumeListener() {
        if (volumeReceiver != null) {
            volumeReceiver.unregister();
            volumeReceiver.setListener(null);
            volumeReceiver = null;
        }
    }

    public void setSource(String path) {
        sourcePath = path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        prepare();
    }

    public final void prepare() {
        registerVolumeListener();
        // The new player is fully set up before the old one is destroyed, so if one of these calls
        // throws, the previous player stays in place and prepared is unchanged.
        AudioPlayer temp = CodecFactory.createPlayer(appContext, 2);
        String uriStr = AssetUtil.getAssetPath(appContext.getApplicationContext(), sourcePath);
        temp.setListener(this);
        temp.setDataSource(Uri.parse(uriStr));
        temp.prepare();
        if (pendingSeek > 0f) {
            temp.seekTo((long) pendingSeek);
            pendingSeek = -1;
        }
        if (player != null) {
            player.destroy();
        }
        player = temp;
        // Runs after player is assigned, so the stored volume and mute reach the new player.
        setVolume(volume);
        prepared = true;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
        Logger.log("SPAudioEngine", "lifecycle-operation-pause");
    }

    public void play() {
        if (player != null) {
            // Always restarts from 0; resume is the call that continues from the current point.
            player.seekTo(0);
            player.start();
        }
        Logger.log("SPAudioEngine", "lifecycle-operation-play");
    }

    public void changeSource(String newSource) {
        destroy();
        setSource(newSource);
    }

    public void resume() {
        if (player != null) {
            // Example: in mode 0 with duration 5000, a stored position of 6000 stops the player
            // instead of starting it.
            if (playMode == 0 && position > player.getDuration()) {
                player.stop();
                Logger.log("SPAudioEngine", "lifecycle-operation-resume stop");
            } else {
                player.start();
                Logger.log("SPAudioEngine", "lifecycle-operation-resume start");
            }
        }
    }

    public void seekTo(float time) {
        position = (long) time;
        if (player != null) {
            Logger.e("SPAudioEngine", "seekTo: " + time);
            // pendingSeek keeps this target after the seek is sent, so a later prepare, for
            // example through changeSource, seeks the new player to the same point.
            pendingSeek = time;
            if (playMode == 1) {
                long duration = player.getDuration();
                if (duration > 0 && time > duration) {
                    // Wraps the seek into the track, e.g. time 12500 with duration 5000 seeks to
                    // 2500; a zero duration skips the wrap.
                    pendingSeek = position % duration;
                }
            }
            player.seekTo((long) pendingSeek);
        } else {
            Logger.e("SPAudioEngine", "no seekTo: " + time);
            pendingSeek = time;
        }
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public void setMute(boolean mute) {
        // The stored volume is untouched; setVolume sends 0 while muted and the stored value once
        // unmuted.
        muted = mute;
        setVolume(volume);
    }

    public void setVolume(float volume) {
        if (volume < 0) {
            volume = 0.f;
        }
        this.volume = volume;
        Logger.e("SPAudioEngine", "setVolume: " + volume);
        if (player != null) {
            float targetVolume = muted ? 0 : this.volume;
            player.setVolume(targetVolume, targetVolume);
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
        Logger.log("SPAudioEngine", "lifecycle-operation-stop");
    }

    /**
     * Restarts the loop only right after a loop boundary. With duration 5000, position 10030
     * leaves 30, which is below 50, so the player seeks to 30 and starts. Position 10200 leaves
     * 200 and does nothing.
     */
    public void syncPosition(long position) {
        this.position = position;
        if (player != null && prepared && playMode == 1) {
            long duration = player.getDuration();
            if (duration > 0 && this.position > duration) {
                long deviation = this.position % duration;
                if (deviation < 50) {
                    player.seekTo(deviation);
                    player.start();
                }
            }
        }
    }

}
