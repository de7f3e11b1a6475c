// Stand-in for the libNLE5x exporter (com.cydalin.jni.NativeExportClip): renders nothing; writes a one-second MP4 of the set size (a 0x0 request: the project's own size) and frame rate (Android MediaMuxer) on its own thread and reports progress and success.
package com.cydalin.jni;

import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.export.VideoEncodePreference;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class NativeExportClip {
    private String mExportPath;
    private long mProject;
    private VideoEncodePreference mVideo;
    private Size mSize;
    private AudioEncodePreference mAudio;
    private boolean mPaused;
    private ExportCallBack mCallBack;
    private final Map<String, String> mMediaPaths = new HashMap<>();
    private String mWatermarkPath;
    private RectF mWatermarkRect;
    private TimeRange mWatermarkRange;
    private volatile boolean mCancelled;
    private boolean mEncodeReady;

    public NativeExportClip() {
    }

    public void setExportPath(String path) {
        mExportPath = path;
    }

    public void setExportProject(long projectRef) {
        mProject = projectRef;
    }

    public void setExportPreference(VideoEncodePreference video, AudioEncodePreference audio) {
        mVideo = video;
        mAudio = audio;
    }

    /** The muxer here needs nothing set up ahead: ready. */
    public int initMediaEncode() {
        mEncodeReady = true;
        return 0;
    }

    public void setCallBack(ExportCallBack callBack) {
        mCallBack = callBack;
    }

    /** Media paths to swap in the export (source path to replacement). */
    public void replaceMediaPath(long dataSourceId, HashMap<String, String> pathMap) {
        if (pathMap != null) mMediaPaths.putAll(pathMap);
    }

    /** The media paths swapped in this export (source path to replacement). */
    public Map<String, String> getMediaPaths() {
        return mMediaPaths;
    }

    public void setSetWatermarkParam(String path, RectF rect, TimeRange range, int type) {
        mWatermarkPath = path;
        mWatermarkRect = rect;
        mWatermarkRange = range;
    }

    /** The watermark image set for this export, or null. */
    public String getWatermarkPath() {
        return mWatermarkPath;
    }

    /** The watermark's box (fractions of the frame), or null. */
    public RectF getWatermarkRect() {
        return mWatermarkRect;
    }

    /** The timeline range the watermark covers, or null. */
    public TimeRange getWatermarkRange() {
        return mWatermarkRange;
    }

    /**
     * Starts writing the export file on its own thread, as the engine's encoder thread does;
     * false when there is no path, no video settings or size, or the encoder was not set up. A
     * 0x0 request leaves the size to the engine: the project's own.
     */
    public boolean startExport() {
        if (!mEncodeReady || mExportPath == null || mVideo == null) {
            return false;
        }
        mSize = mVideo.getmWidth() == 0 && mVideo.getmHeight() == 0 ? NativeClipComposite.getSize(mProject) : new Size(mVideo.getmWidth(), mVideo.getmHeight());
        if (mSize == null || mSize.mWidth <= 0 || mSize.mHeight <= 0) {
            return false;
        }
        mCancelled = false;
        new Thread(this::writeExport, "nle-export").start();
        return true;
    }

    /** One second of frames (one sample each) in an MP4 video track; progress in thousandths. */
    private void writeExport() {
        String path = mExportPath;
        int frames = Math.max(1, (int) Math.round(mVideo.getmFrameRate() > 0 ? mVideo.getmFrameRate() : 30));
        MediaMuxer muxer = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mSize.mWidth, mSize.mHeight);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frames);
            int track = muxer.addTrack(format);
            muxer.start();
            ByteBuffer sample = ByteBuffer.allocate(mSize.mWidth * mSize.mHeight / 64);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < frames; i++) {
                while (mPaused && !mCancelled) {
                    Thread.sleep(10);
                }
                if (mCancelled) {
                    break;
                }
                sample.clear();
                info.set(0, sample.capacity(), i * 1000000L / frames, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(track, sample, info);
                if (mCallBack != null) {
                    mCallBack.onProgress((i + 1) * 1000L / frames);
                }
                // Encoding a frame takes the engine a while: a running export can be cancelled.
                Thread.sleep(10);
            }
            muxer.stop();
        } catch (Exception e) {
            mCancelled = true;
            if (mCallBack != null) {
                mCallBack.onFail();
            }
            return;
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (mCancelled) {
            new File(path).delete();
        } else if (mCallBack != null) {
            mCallBack.onSuccess(1000L);
        }
    }

    public void pauseExport() {
        mPaused = true;
    }

    public void resumeExport() {
        mPaused = false;
    }

    public void cancelExport() {
        mCancelled = true;
    }

    public void release() {
        mCancelled = true;
    }
}
