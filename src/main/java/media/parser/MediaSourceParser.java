/*
 * Wraps one media source of a fixed type (1 audio, 2 video, 0 unknown) for sample reading. prepare
 * first loads metadata into mediaInfo and points the demuxer decoder at a cache path built from
 * the Uri. It then opens a MediaExtractor only to select the matching track and fill in the
 * format, MIME type, a missing frame rate or the audio parameters. Samples, duration and seeking
 * all go through the decoder, not the extractor. release sets stopped so readSample loops end,
 * frees both, and resets trackIndex so isPrepared reports false.
 */
package media.parser;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.bean.MediaInfo;
import com.cydelor.codecsdk.base.bean.VideoInfo;

import app.log2.Logger;

import java.nio.ByteBuffer;

import media.CachePathBuilder;
import media.CodecSupport;
import media.MediaInfoUtils;

import media.codec.MediaDecoder;

import app.codec2.CodecFactory;

/**
 * 独立类，提取音频或者视频的数据
 */
public final class MediaSourceParser {

    public final MediaDecoder decoder;
    public final Context appContext;
    public final MediaInfo mediaInfo;

    /**
     * Volatile so that a readSample loop on another thread sees a release made elsewhere.
     */
    public volatile boolean stopped = false;

    public MediaExtractor extractor;

    /**
     * Only read by parseMediaInfo for video, so it must be set before prepare to have any effect.
     */
    public boolean sourceEnabled = true;
    public MediaFormat format;
    public int trackIndex = -1;
    public String mimeType = "";
    // 0 unknown; 1 audio; 2 video
    public int mediaType = 0;

    /**
     * The later casts assume MediaInfo.create returns a VideoInfo for type 2 and an AudioInfo for
     * type 1.
     */
    public MediaSourceParser(Context context, int type) {
        appContext = context.getApplicationContext();
        decoder = CodecFactory.createMediaDemuxer(context);
        mediaType = type;
        mediaInfo = MediaInfo.create(type);
    }

    public void reset() {
    }

    public void release() {
        stopped = true;
        releaseExtractor();
        if (decoder != null) {
            decoder.destroy();
        }
        trackIndex = -1;
    }

    /**
     * 多媒体文件的信息，对于音频来讲，其关键属性有：
     * sampleRate
     * channels
     * duration
     * bitrate
     * <p>
     * 对于视频来讲，其关键属性有：
     * width
     * height
     * frameRate
     */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * 获取当前多媒体文件时长
     */
    public long getDuration() {
        // Returns -1 only when the demuxer factory returned null.
        if (decoder != null) {
            return decoder.getDuration();
        }
        return -1;
    }

    public MediaFormat getMediaFormat() {
        return format;
    }

    public boolean isPrepared() {
        return extractor != null && trackIndex >= 0;
    }

    /**
     * Metadata is loaded before the track is probed, so internalPrepare only fills a frame rate
     * the metadata left at zero or below.
     */
    public void prepare(Uri uri, String videoMime) {
        parseMediaInfo(uri);
        String filePath = CachePathBuilder.buildPath(appContext, uri);
        decoder.setDataSource(filePath);
        internalPrepare(uri, videoMime);
    }

    /**
     * Exceptions are logged, not thrown. trackIndex gets whatever index had been found before the
     * failure, or -1 if none was found.
     */
    public final void internalPrepare(Uri uri, String trackMime) {
        int mediaTrackIndex = -1;
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(appContext, uri, null);
            if (trackMime.startsWith("audio")) {
                mediaTrackIndex = CodecSupport.findAudioTrack(extractor);
            } else {
                mediaTrackIndex = CodecSupport.findTrack(extractor, trackMime);
            }
            if (mediaTrackIndex >= 0) {
                extractor.selectTrack(mediaTrackIndex);
                format = extractor.getTrackFormat(mediaTrackIndex);
                mimeType = format.getString(MediaFormat.KEY_MIME);
                if (CodecSupport.isVideo(mimeType)) {
                    // 检查相关信息
                    float fps = CodecSupport.getFrameRate(extractor, mediaTrackIndex);
                    VideoInfo ms = (VideoInfo) mediaInfo;
                    // Metadata wins over the extractor; for example, a frameRate of 0 with an
                    // extractor fps of 29.97 becomes 29.97, while a frameRate of 25 stays 25.
                    if (ms.frameRate <= 0 && fps > 0) {
                        ms.frameRate = fps;
                    }
                }
                if (CodecSupport.isAudio(mimeType)) {
                    AudioInfo info = (AudioInfo) mediaInfo;
                    // Each getter throws when its key is absent, and all reads happen before any
                    // assignment, so a missing key leaves info unchanged and lands in the catch.
                    int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    long duration = format.getLong(MediaFormat.KEY_DURATION);
                    int bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    info.sampleRate = sampleRate;
                    info.channels = channels;
                    info.duration = duration;
                    info.bitrate = bitrate;
                }
            }
        } catch (Exception e) {
            Logger.e("MediaSourceParser", "internalPrepareVideo exception: " + e.toString());
        }
        trackIndex = mediaTrackIndex;
    }

    /**
     * Keeps reading until a sample of this parser's type arrives, overwriting the buffer with
     * skipped samples of other types. It returns the negative size at the end of the stream, or 0
     * if stopped is already set.
     */
    public int readSample(ByteBuffer buffer, int offset) {
        int size = 0;
        while (size >= 0 && !stopped) {
            size = decoder.readSampleData(buffer, offset);
            if (decoder.getTrackType() == mediaType) {
                break;
            }
        }
        return size;
    }

    /**
     * Failures are only logged, and the extractor reference is kept, so isPrepared can still see
     * it.
     */
    public void releaseExtractor() {
        if (extractor != null) {
            try {
                extractor.release();
            } catch (Throwable e) {
                Logger.e("MediaSourceParser", "releaseMediaExtractor exception: " + e.toString());
            }
        }
    }

    public void seekTo(long timestamp) {
        if (decoder != null) {
            decoder.seekTo(timestamp);
        }
    }

    public void setSourceEnabled(boolean enabled) {
        sourceEnabled = enabled;
    }

    /**
     * Type 0 loads no metadata at all.
     */
    public final void parseMediaInfo(Uri uri) {
        // 1 audio; 2 video
        if (mediaType == 2) {
            MediaInfoUtils.loadVideoMetadata(appContext, uri, (VideoInfo) mediaInfo, sourceEnabled);
        } else if (mediaType == 1) {
            MediaInfoUtils.loadAudioMetadata(appContext, uri, (AudioInfo) mediaInfo);
        }
    }
}
