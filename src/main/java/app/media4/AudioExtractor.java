/*
 * Copies the first audio track of a video file, sample by sample and without decoding, into a new
 * MPEG-4 muxer output, and reports start, progress, cancel, success or error to one registered
 * callback. extractAudio runs on the calling thread and posts every status as a Message to a
 * handler on the main looper, so the callback methods run on the main thread. The callback lives
 * in one static field shared by all instances, and the handler clears it after a cancel, success
 * or error event. A cancel flag is checked between samples; it stops the copy and causes the
 * partial output file to be deleted.
 */
package app.media4;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.soldaza.R;

import app.log.LogDispatcher;
import app.config.StoragePaths;
import app.sticker3.ResourceUtils;

import java.io.File;
import java.nio.ByteBuffer;

public class AudioExtractor {
    public static final String TAG = "s";
    /**
     * Static, so whichever instance last set it, the handler reads the same callback through the
     * static getCallback.
     */
    public static Callback2 callback;
    /**
     * Reset to false at the start of each extractAudio and set by cancel; the copy loop checks it
     * before reading each sample.
     */
    public boolean cancelled = false;

    /**
     * Message codes: 0 start, 1 progress with a Float payload, 2 cancel, 3 success with the output
     * File or null, 4 error with the message text. Codes 2, 3 and 4 clear the callback after
     * notifying it, so any message still queued after them is dropped by the null check.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getCallback() == null) return;
            switch (msg.what) {
                case 0:
                    getCallback().onStart();
                    break;

                case 1:
                    getCallback().onProgress((float) msg.obj);
                    break;

                case 2:
                    getCallback().onCancel();
                    clearCallback();
                    break;

                case 3:
                    if (msg.obj == null) {
                        getCallback().onSuccess(null);
                    } else {
                        getCallback().onSuccess((File) msg.obj);
                    }
                    clearCallback();
                    break;

                case 4:
                    LogDispatcher.error(TAG, (String) msg.obj);
                    getCallback().onError((String) msg.obj);
                    clearCallback();
                    break;
            }
        }
    };

    public static AudioExtractor getInstance() {
        return InstanceHolder.getInstance();
    }

    public interface Callback2 {
        void onStart();

        void onCancel();

        void onSuccess(File file);

        void onError(String error);

        void onProgress(float progress);
    }

    /**
     * Only raises the flag and posts the cancel event; the running extraction sees the flag before
     * its next sample, skips the completion report and deletes the partial file.
     */
    public void cancel() {
        cancelled = true;
        postMessage(2, null);
    }

    /**
     * Queues the code and payload on the main-looper handler and returns at once, without waiting
     * for the callback to run.
     */
    public final void postMessage(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    public final void clearCallback() {
        setCallback(null);
    }

    /**
     * Blocks until the copy ends. The callback is stored before the input checks, so a null
     * context, an empty path or a missing file is also reported through it as error 4.
     */
    public void extractAudio(final Context context, final String videoPath, final String name, Callback2 callback) {
        this.callback = callback;
        cancelled = false;
        postMessage(0, null);
        File file = null;
        if (context == null) {
            postMessage(4, "context null");
            return;
        }
        if (TextUtils.isEmpty(videoPath)) {
            postMessage(4, "file null");
            return;
        }
        File videoPathFile = new File(videoPath);
        if (!videoPathFile.exists() || !videoPathFile.isFile()) {
            postMessage(4, "file not exist");
            return;
        }
        MediaExtractor mediaExtractor = null;
        MediaMuxer muxer = null;
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(videoPathFile.getAbsolutePath());
            // The first pass only finds the first audio track and measures one frame's duration;
            // the extractor is then replaced, so the copy below starts at the first sample with no
            // track selected.
            int audioTrack = -1;
            MediaFormat mediaFormat = null;
            ByteBuffer byteBuffer = null;
            long frameDuration = 0;
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                mediaFormat = mediaExtractor.getTrackFormat(i);

                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                //获取音频轨道
                if (mime.startsWith("audio")) {
                    audioTrack = i;
                    //确定数据大小
                    byteBuffer = ByteBuffer.allocate(mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    //读取音频数据
                    mediaExtractor.selectTrack(audioTrack);
                    // This sample is read only for its timestamp; its data is not written
                    // anywhere.
                    mediaExtractor.readSampleData(byteBuffer, 0);
                    long sampleTime = mediaExtractor.getSampleTime();
                    //跳转到下一帧，计算出两帧之间的时间戳差
                    mediaExtractor.advance();
                    long sampleTime2 = mediaExtractor.getSampleTime();
                    // For example, samples at 0 and 23219 µs give a frame duration of 23219.
                    frameDuration = Math.abs(sampleTime2 - sampleTime);
                    mediaExtractor.unselectTrack(audioTrack);
                    mediaExtractor.release();
                    mediaExtractor = new MediaExtractor();
                    break;
                }
            }
            // without an audio track nothing is written and the result check reports the failure
            if (audioTrack != -1) {
                mediaExtractor.setDataSource(videoPathFile.getAbsolutePath());
                mediaExtractor.selectTrack(audioTrack);
                // For example, the name "clip" gives clip_audio.mp3 in the audio extract
                // directory.
                file = new File(StoragePaths.getAudioExtractPath(), name + "_audio.mp3");
                muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // The output track takes the source audio format unchanged, since the samples are
                // copied as they are.
                int writeAudioIndex = muxer.addTrack(mediaFormat);
                muxer.start();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.presentationTimeUs = 0L;
                // Expected frames are the duration divided by the frame duration, rounded up:
                // 1000000 µs over 23219 µs is 43 with remainder 1583, so 44.
                long totalTime = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                long totalFrame = totalTime / frameDuration;
                if (totalTime % frameDuration > 0) {
                    totalFrame++;
                }
                float frameIndex = 0;
                while (true) {
                    if (cancelled) {
                        break;
                    }
                    int readSampleSize = mediaExtractor.readSampleData(byteBuffer, 0);
                    if (readSampleSize > -1) {
                        frameIndex++;
                        // Truncated to a whole percent, then posted as a fraction: frame 10 of 44
                        // gives 22, which is posted as 0.22.
                        int progress = (int) ((frameIndex / (float) totalFrame) * 100);
                        float height = progress / 100f;
                        postMessage(1, height);
                        info.offset = 0;
                        info.size = readSampleSize;
                        info.flags = mediaExtractor.getSampleFlags();
                        // Each sample keeps its source timestamp and flags, so the output timeline
                        // matches the audio in the video.
                        info.presentationTimeUs = mediaExtractor.getSampleTime();
                        muxer.writeSampleData(writeAudioIndex, byteBuffer, info);
                        mediaExtractor.advance();
                    } else {
                        break;
                    }
                }
                muxer.stop();
                muxer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is reported with its message, and the method returns before the
            // completion report and the cancel cleanup below.
            postMessage(4, e.getMessage());
            return;
        } finally {
            // Release exceptions are swallowed so that cleanup does not change the outcome already
            // reported.
            try {
                if (mediaExtractor != null) {
                    mediaExtractor.release();
                }
                // Release is tried on any muxer that was created. A successful run has already
                // released it once, so this second call may throw and is ignored.
                if (muxer != null) {
                    muxer.release();
                }
            } catch (Exception e) {
            }
        }

        try {
            mediaExtractor.release();
        } catch (Exception e) {
        }

        // completed.
        if (!cancelled) {
            // The failure text comes from a string resource loaded through ResourceUtils.
            if (file != null && file.exists()) {
                postMessage(3, file);
            } else {
                postMessage(4, ResourceUtils.getString(R.string.extract_audio_failed_tips));
            }
        }

        // A cancelled run reports nothing here, because cancel already posted its own event; it
        // only removes the partial output.
        if (cancelled && file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * INSTANCE is created when this holder class is first loaded, so every getInstance call
     * returns the same extractor.
     */
    public static class InstanceHolder {
        public static final AudioExtractor INSTANCE = new AudioExtractor();

        public static AudioExtractor getInstance() {
            return INSTANCE;
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Static, so it returns the callback most recently set through any instance.
     */
    public static Callback2 getCallback() {
        return callback;
    }


}
