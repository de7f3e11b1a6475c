/*
 * Captures a manager, two flags, a clip, three time values and a track when it is built, and
 * passes them unchanged to EditorManager.performClipOperation when run. It can therefore be handed
 * to anything that accepts a Runnable and executed later with the values present at construction.
 */
package app.media3;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;

/**
 * Runnable that replays one BraviNixManager.performClipOperation call with the arguments captured
 * at construction, so the call can be posted to run later.
 */
public final class ClipOperationTask implements Runnable {
    public final EditorManager owner;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final Clip clip;
    public final long startTime;
    public final long endTime;
    public final long duration;
    public final Track track;

    public ClipOperationTask(EditorManager braviNixManager, boolean firstFlag, boolean secondFlag, Clip clip, long startTime, long endTime, long duration, Track track) {
        this.owner = braviNixManager;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.clip = clip;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.track = track;
    }

    @Override
    public final void run() {
        // All fields are final, so running the task more than once repeats the same operation with
        // the same arguments.
        EditorManager.performClipOperation(this.owner, this.firstFlag, this.secondFlag, this.clip, this.startTime, this.endTime, this.duration, this.track);
    }
}
