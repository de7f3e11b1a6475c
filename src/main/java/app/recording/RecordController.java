/*
 * Drives one audio recording into the editor timeline. A first start call begins capture into a
 * temp WAV file and adds a placeholder clip; the next call stops it and points the clip at the
 * saved file. While recording, timerTask ticks frameCount at the app frame rate on a worker
 * thread, and each tick posts a message so handler grows the clip's ranges on the main thread.
 * stop releases the recorder before updateClip2 reads the finished file, then cancels pending
 * ticks and interrupts the timer. recording and timerThread are shared with the timer thread under
 * the controller's lock.
 */
package app.recording;

import app.log.LogDispatcher;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.MediaClip;

import app.sticker3.ResourceUtils;

import app.ui.base2.AppContext;

import java.io.File;

import app.media3.EditorManager;

import app.config.StoragePaths;

import app.core.FileUtils;

public class RecordController {

    public static final String TAG = "c";
    public boolean recording = false;
    /**
     * timerTask sets it once it starts, so stop can interrupt that thread; null when no timer has
     * registered.
     */
    public Thread timerThread;
    /**
     * Frames elapsed since the clip was added; the timer thread writes it and the main thread
     * reads it, hence volatile.
     */
    public volatile int frameCount = 0;
    public String recordName;
    public MediaClip clip;
    public WavFileRecorder recorder;
    public RecordCallback callback;
    public long startTime = 0L;
    public long stopTime = 0L;

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateClipEnd();
        }
    };

    public final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            Thread self = Thread.currentThread();
            // If stop already ran, the task exits without registering; otherwise registering under
            // the lock lets stop find and interrupt this thread.
            synchronized (RecordController.this) {
                if (!recording) {
                    return;
                }
                timerThread = self;
            }
            int frame = AppContext.getInstance().getFrameRate();
            try {
                int sleepTime = 1000 / frame;

                int remain = 1000 % frame;

                int sleepTimeRemain = 1;

                // spread the remainder of 1000 / frame as extra milliseconds over the frames
                int integ = remain != 0 ? frame / remain : 0;

                int remFrame = remain != 0 ? frame % remain : 0;
                while (!self.isInterrupted()) {
                    sleepTimeRemain = 0;
                    if (integ != 0) {
                        int modRemain = frameCount % frame;

                        // Picks which frames in each second sleep 1 ms longer. At 30 fps,
                        // sleepTime is 33, remain 10 and integ 3, so frames 0, 3, ..., 27 sleep 34
                        // ms: 20*33 + 10*34 = 1000. At 24 fps, the values are 41 and 16, with
                        // integ 1 and remFrame 8, so the first 16 frames sleep 42 ms: 16*42 + 8*41
                        // = 1000.
                        if (modRemain % integ == 0 && modRemain < (frame - remFrame)) {
                            sleepTimeRemain = 1;
                        }
                    }

                    // An interrupt from stop ends the sleep with InterruptedException, which
                    // leaves the loop.
                    Thread.sleep(sleepTime + sleepTimeRemain);
                    frameCount++;
                    handler.sendEmptyMessage(0);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag on the pooled executor thread.
                Thread.currentThread().interrupt();
                LogDispatcher.debug(TAG, "timer stop");
            }
        }
    };

    /**
     * 切换录音状态：开始或停止录音
     */
    public void start(RecordCallback callback, String recordName) {
        // Each call toggles the state: one call starts a recording, and the next stops and saves
        // it. The recorder is created once and reused, and the tracking event buckets the
        // wall-clock time between the two calls.
        this.callback = callback;
        this.recordName = recordName;
        recording = !recording;
        if (null == recorder) {
            recorder = new WavFileRecorder();
        }
        if (true == recording) {
            startClip();
            startTime = System.currentTimeMillis();
        } else {
            stopTime = System.currentTimeMillis();
            String timeRange = getDurationRange(startTime, stopTime);
            TrackEventUtils.trackEvent("Audio_Data", "Audio_Record_Time", timeRange);
            stop(true);
        }

    }

    public boolean isRecording() {
        return recording;
    }

    public final void startClip() {
        // The recorder is uninitialized on first use and after each stop releases it, so every
        // session gets a new temp file with a header placeholder before capture starts.
        if (!recorder.isInitialized()) {
            File file = RecordFileUtils.createTempRecordFile();
            recorder.setOutput(file, true);
            recorder.initialize();
        }
        recorder.startRecording();
        // The placeholder clip points at a fixed path and is marked with an uncertain length;
        // updateClip2 replaces its path and length once the real file exists.
        File file = new File(StoragePaths.getRecordingsDir(), "record.wav");
        EditorManager manager = EditorManager.getEditManager();
        long clipDuration = Math.round(AppContext.getInstance().getFrameRate() * 1 * 0.001f) - 1;
        clip = (MediaClip) manager.getClipFactory().createClip(file.getPath(), 4);
        clip.setClipLenUncertain(true);
        clip.setTrimRange(new TimeRange(0, clipDuration));
        clip.setContentRange(new TimeRange(0, clipDuration));
        clip.setDes(FileUtils.getDescription(file.getAbsolutePath()));
        clip.setMaterialType(3);

        // The timer starts only if the editor accepted the clip; frameCount restarts at zero so
        // the clip end counts from the start.
        if (manager.addClipWithoutFit(clip)) {
            frameCount = 0;
            AppContext.getInstance().getExecutor().execute(timerTask);
        } else { // Failed to add the clip: release the audio recording resource
            if (recorder.isRecording()) {
                recorder.stopRecording();
                recorder.release();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            // Clearing the flag makes the next start call begin a recording rather than stop one.
            if (recording) {
                recording = !recording;
            }
        }
    }

    public void stop(boolean isSave) {
        if (null != recorder) {
            long duration = recorder.getDuration();
            if (recorder.isRecording()) {
                recorder.stopRecording();
            }
            // Release runs WavFileRecorder's onReleased, which closes the file and writes the real
            // header, so it must come before updateClip2 reads the file's duration.
            recorder.release();
            if (isSave) {
                updateClip2(recorder);
            } else if (EditorManager.getEditManager().removeClip(clip)) {
                EditorManager.getEditManager().syncAndRefresh();
            }
        }

        // Drops ticks already queued, so updateClipEnd does not move the clip end after the final
        // length is set.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Same lock as timerTask, so a timer that has not yet registered sees recording false and
        // exits, and one that has registered is interrupted.
        synchronized (this) {
            if (timerTask != null && timerThread != null) {
                timerThread.interrupt();
                timerThread = null;
            }

            if (recording) {
                recording = !recording;
            }
        }

    }

    public final void updateClipEnd() {
        // Ends are in frames, one per tick; e.g. after 2 s at 30 fps both ranges end at 60.
        clip.getTrimRange().mEnd = frameCount;
        clip.getContentRange().mEnd = frameCount;
        if (callback != null) {
            callback.onProgress(frameCount);
        }
    }

    public final void updateClip2(WavFileRecorder recorder) {
        // Duration in ms from the finished file; under 500 ms the recording is dropped with a
        // toast and its placeholder removed.
        long duration = FileUtils.getMediaDuration(recorder.getOutputFile().getAbsolutePath());
        LogDispatcher.debug(TAG, "updateClip()  duration=" + duration + ", mCusFrame == " + frameCount);

        if (duration < 500) { //if < 500ms
            LogDispatcher.debug(TAG, "\u5f55\u97f3\u65f6\u957f\u5c0f\u4e8e0.5\u79d2!");
            app.util6.ToastUtils.showToast(AppContext.getInstance().getContext(), ResourceUtils.getString(R.string.audio_record_len_too_short));
            if (EditorManager.getEditManager().removeClip(clip)) {
                EditorManager.getEditManager().syncAndRefresh();
            }
            return;
        }

        // Moves the temp file to a numbered file under the recordName folder; a null or missing
        // result removes the placeholder.
        File file = RecordFileUtils.createRecordFile(recorder.getOutputFile(), recordName, recorder.isWriteHeader());


        if (file == null || !file.exists()) {
            LogDispatcher.debug(TAG, "\u66f4\u65b0clip: \u6587\u4ef6\u4e0d\u5b58\u5728,\u5220\u9664clip");
            if (EditorManager.getEditManager().removeClip(clip)) {
                EditorManager.getEditManager().syncAndRefresh();
            }
            return;
        }


        // Converts ms to the last frame index: 2000 ms at 30 fps gives round(60.0) - 1 = 59.
        long length = Math.round(duration * AppContext.getInstance().getFrameRate() * 0.001f) - 1;
        LogDispatcher.debug(TAG, "path = " + file.getAbsolutePath() + "    length = " + length);
        clip.setPath(file.getAbsolutePath());
        clip.getTrimRange().mEnd = length;
        clip.getContentRange().mEnd = length;
        clip.setOriginContentEnd(length);
        clip.setDes(FileUtils.getDescription(file.getAbsolutePath()));
        clip.setClipLenUncertain(false);
        EditorManager manager = EditorManager.getEditManager();
        // Records the change under an undo entry name before syncing.
        manager.pushUndoName(ResourceUtils.getString(R.string.edit_operation_add_audio_record));
        manager.syncAndRefresh();

        if (callback != null) {
            callback.onClipUpdated(clip);
        }
    }

    /**
     * Buckets the elapsed ms for tracking; e.g. 7200 ms gives "5-10sec" and 45000 ms gives
     * "30sec--1min".
     */
    public final String getDurationRange(long startTime, long endTime) {
        String timeRange = "0-5sec";

        long duration = endTime - startTime;

        if (duration < 5 * 1000) {
            timeRange = "0-5sec";
        } else if (5 * 1000 < duration && duration < 10 * 1000) {
            timeRange = "5-10sec";
        } else if (10 * 1000 < duration && duration < 15 * 1000) {
            timeRange = "10-15sec";
        } else if (15 * 1000 < duration && duration < 30 * 1000) {
            timeRange = "15-30sec";
        } else if (30 * 1000 < duration && duration < 60 * 1000) {
            timeRange = "30sec--1min";
        } else if (60 * 1000 < duration) {
            timeRange = "1min+";
        }

        return timeRange;

    }


    /**
     * onProgress receives frameCount on the main thread at each tick; onClipUpdated receives the
     * clip after it has been saved and refreshed.
     */
    public interface RecordCallback {
        void onProgress(int progress);

        void onClipUpdated(Clip clip);
    }


}
