/*
 * Adapts a MediaTranscodeTask to the MediaSource interface. open validates a copy of the config,
 * builds the task with this object's mode, and wires the task's progress callbacks to the caller's
 * SourceListener. It then calls run() on the task directly. Progress is converted from the task's
 * units into a percentage of getTotalDuration.
 */
package app.codec2;

import android.content.Context;
import android.text.TextUtils;

import media.codec.MediaSource;
import app.media.MediaConfig;
import errors.DecodeError2;
import errors.ErrorCodes;
import app.log2.Logger;
import media.CodecSupport;
import app.task.MediaTranscodeTask;
import app.task.ProgressTask;

public class MediaTranscoderAuto extends MediaSource {

    public MediaTranscodeTask transcoder;
    public int mode;

    public MediaTranscoderAuto(Context context, int mode) {
        super(context.getApplicationContext());
        this.mode = mode;
    }

    @Override
    public void start() {
        if (transcoder != null) {
            transcoder.finish();
        }
    }

    @Override
    public void open(MediaConfig config, final SourceListener listener) {
        // Validation may rewrite quality, so it works on the object returned by config.copy() and
        // not on config itself.
        final MediaConfig task = config.copy();
        if (!validateTask(task)) {
            listener.onError(this, ErrorCodes.PARAM_ERROR);
            return;
        }

        transcoder = new MediaTranscodeTask(appContext, mode, task);
        final long totalMs = transcoder.getTotalDuration();
        transcoder.setListener(new ProgressTask.ProgressListener() {
            @Override
            public void onComplete() {
                listener.onOpened(MediaTranscoderAuto.this);
            }

            @Override
            public void onError(DecodeError2 error) {
                listener.onError(MediaTranscoderAuto.this, error);
            }

            @Override
            public void onCancel() {
                listener.onClosed(MediaTranscoderAuto.this);
            }

            @Override
            public void onProgress(float progress) {
                // Progress is turned into a ratio of totalMs, capped at 100. For example, with
                // totalMs 8000, 2000 gives 25 and 9000 gives 100. A totalMs of 0 makes the ratio
                // infinite, giving 100, or NaN when progress is also 0.
                if (progress / totalMs > 1.0f) {
                    progress = 100.0f;
                } else {
                    progress = 100.0f * (progress / totalMs);
                }
                listener.onProgress(MediaTranscoderAuto.this, progress);
            }

            @Override
            public void onStart() {
                listener.onCompleted(MediaTranscoderAuto.this);
            }
        });
        transcoder.run();
    }

    public final boolean validateTask(MediaConfig task) {
        if (TextUtils.isEmpty(task.outputPath) || TextUtils.isEmpty(task.sourcePath)) {
            Logger.warn("MediaTranscoderAuto", "srcPath or dstPath can not null");
            return false;
        }
        // Quality 2 needs a valid video config and ffmpeg support for the output path, and quality
        // 1 needs mediacodec support. Quality 3 stays 3 when both are supported with a valid
        // config. Otherwise it becomes 2 if only the ffmpeg path qualifies, or 1 if mediacodec
        // support exists. Any other quality value fails.
        if (task.quality == 2 && task.videoConfig.isValid() && CodecSupport.supportsFfmpeg(task.outputPath)) {
            return true;
        }
        if (task.quality == 1 && CodecSupport.supportsMediaCodec(task.outputPath)) {
            return true;
        }
        //为3时按支持情况选定具体模式
        if (task.quality == 3) {
            boolean encodeSupport = CodecSupport.supportsFfmpeg(task.outputPath);
            boolean decodeSupport = CodecSupport.supportsMediaCodec(task.outputPath);
            if (encodeSupport && decodeSupport && task.videoConfig.isValid()) {
                return true;
            }
            if (encodeSupport && task.videoConfig.isValid()) {
                task.quality = 2;
                return true;
            }
            if (decodeSupport) {
                task.quality = 1;
                return true;
            }
        }
        return false;
    }

}
