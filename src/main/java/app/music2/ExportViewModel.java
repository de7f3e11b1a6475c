/*
 * View model for the music export screen that keeps playback state in LiveData and forwards play,
 * pause, resume, stop and resolution commands to a MusicBehaviorAction. behaviorAction and
 * musicPanel must be assigned before any method that reads them; otherwise their getters throw
 * Kotlin's UninitializedPropertyAccessException. togglePlay is the only method here that changes
 * status: it flips it between PAUSE and RESTART and pushes the new value to behaviorAction.
 */
package app.music2;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cydelor.storyart.app.mv.MusicPanal;
import com.cydelor.storyart.app.vm.Status;
import com.cydelor.storyart.bean.MusicItem;

import action.BehaviorAction;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 音乐导出逻辑处理
 *
 */
public final class ExportViewModel extends AndroidViewModel {

    public final MutableLiveData<Integer> speedLiveData;

    // 音乐展示panel
    public MusicPanal musicPanel;

    public final MutableLiveData<Boolean> playingLiveData;

    public MusicItem musicItem;

    public ExportViewModel(Application application) {
        super(application);
        // Status starts as NONE, speed as 1 and playing as false, so observers get a value as soon
        // as they subscribe.
        status = new MutableLiveData<>(Status.NONE);
        this.appContext = application.getApplicationContext();
        musicItem = MusicItem.DEFAULT;
        speedLiveData = new MutableLiveData<>(1);
        playingLiveData = new MutableLiveData<>(false);
    }

    /**
     * 导出的音乐行为
     */
    public interface MusicBehaviorAction extends BehaviorAction {

        /**
         * 播放
         */
        void play();

        /**
         * 暂停播放
         */
        void pause();

        /**
         * 停止播放
         */
        void stop();

        /**
         * 改变分辨率
         */
        void changeResolution(int resolution);

        /**
         * 更改播放状态
         */
        void updateStatus(Status st);
    }

    /**
     * Changed by togglePlay through setValue, which LiveData requires on the main thread.
     */
    public final MutableLiveData<Status> status;

    public final Context appContext;

    public MusicBehaviorAction behaviorAction;

    public final void stopMusic() {
        getBehaviorAction().stop();
    }

    // 播放导出音乐
    public final void playMusic() {
        getBehaviorAction().play();
    }

    public final void resumeMusic() {
        getBehaviorAction().resume();
    }

    public final void pauseMusic() {
        getBehaviorAction().pause();
    }

    public final void setDefaultResolution() {
        getBehaviorAction().changeResolution(720);
    }

    public final MusicBehaviorAction getBehaviorAction() {
        MusicBehaviorAction musicBehaviorAction = behaviorAction;
        if (musicBehaviorAction != null) {
            return musicBehaviorAction;
        }
        // Throws when behaviorAction was never set, so the return after it is not reached.
        Intrinsics.throwUninitializedPropertyAccessException("behaviorAction");
        return null;
    }

    public final MutableLiveData<Integer> getSpeedLiveData() {
        return speedLiveData;
    }

    public final MutableLiveData<Boolean> getPlayingLiveData() {
        return playingLiveData;
    }

    public final MusicItem getMusicItem() {
        return musicItem;
    }

    public final MusicPanal getMusicPanel() {
        MusicPanal musicPanal = musicPanel;
        if (musicPanel != null) {
            return musicPanal;
        }
        Intrinsics.throwUninitializedPropertyAccessException("musicPanel");
        return null;
    }

    public final MutableLiveData<Status> getStatusLiveData() {
        return status;
    }

    public final boolean isMusicPlaying() {
        return getMusicPanel().isPlaying();
    }

    public final void reportPlayEvent(boolean isPause) {
        // An argument of true, meaning status was PAUSE, records option "play"; false records
        // "stop".
        new HashMap<>().put("option", isPause ? "play" : "stop");
    }

    public final void setBehaviorAction(MusicBehaviorAction musicBehaviorAction) {
        // Rejects null with an exception instead of storing it.
        Intrinsics.checkNotNullParameter(musicBehaviorAction, "<set-?>");
        behaviorAction = musicBehaviorAction;
    }

    public final void setMusicItem(MusicItem musicItem) {
        Intrinsics.checkNotNullParameter(musicItem, "<set-?>");
        this.musicItem = musicItem;
    }

    public final void togglePlay() {
        // While the panel reports playing, toggling does nothing; while the panel is showing, the
        // tap only hides it.
        if (getMusicPanel().isPlaying()) {
            return;
        }
        if (getMusicPanel().isShowing()) {
            getMusicPanel().hide();
            return;
        }
        // From PAUSE the status becomes RESTART; from NONE or RESTART it becomes PAUSE. The new
        // value is then sent to behaviorAction and reported.
        boolean isPause = status.getValue() == Status.PAUSE;
        status.setValue((isPause ? Status.RESTART : Status.PAUSE));
        getBehaviorAction().updateStatus(status.getValue());
        reportPlayEvent(isPause);
    }
}
