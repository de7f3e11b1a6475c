/*
 * Sets up and drives an Android MediaCodec video encoder that normally reads frames from an input
 * Surface, with a ByteBuffer path for raw frames when a non-surface color format is chosen.
 * prepare calls tryPrepare, which builds one MediaFormat with bitrate, frame rate, a 1 s keyframe
 * interval and BT.709 or HDR10 color data. tryPrepare then tries each encoder whose capabilities
 * accept that format, and after them the platform default for the mime type. If every attempt
 * fails, prepare rounds width and height to multiples of 16 and tries once more. The started codec
 * reports through callbacks on this object's own HandlerThread, and in buffer mode fillInputBuffer
 * drains the inputQueue that feedInput fills, stamping each frame's time from frameIndex and
 * frameRate.
 */
package encode;

import app.log.LogDispatcher;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.cydalin.core.av.exception.MediaCodecException;
import com.cydalin.core.av.exception.UnsupportedMediaCodecException;
import com.cydalin.jni.NativeMediaPlayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class VideoEncoder extends MediaEncoder {

    /**
     * Set by tryPrepare from codec.createInputSurface(), then released and nulled by release().
     */
    public Surface inputSurface;

    /**
     * Applied in configureCodec only when the encoder's capabilities report this mode as
     * supported; otherwise the codec keeps its own default.
     */
    public int bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
    public int frameRate = 25;
    /**
     * A negative bitrate means unset, and tryPrepare replaces it with getBufferSize(); width and
     * height stay 0 until set or rounded by prepare.
     */
    public int width, height, bitrate = -1;

    /**
     * Counts the non-empty frames queued by fillInputBuffer and is turned into each frame's
     * presentation time.
     */
    public long frameIndex = 0;

    /**
     * tryPrepare resets this to the surface format on every attempt and changes it only on the HDR
     * path; feedInput and fillInputBuffer return early while it is the surface format.
     */
    public int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

    /**
     * Sent as KEY_HDR_STATIC_INFO on the HDR path; ByteBuffer.wrap shares this array rather than
     * copying it.
     */
    public static final byte[] HDR_STATIC_INFO = new byte[] {
            0,76,29,-72,11,-48,-124,-128,62,-62,51,-60,-122,19,61,66,64,-24,3,50,0,-24,3,-56,0
    };


    /**
     * Starts a dedicated HandlerThread per encoder; its looper's handler is what tryPrepare passes
     * to setCallback, so codec callbacks run on that thread.
     */
    public VideoEncoder(String mimeType, EncoderListener listener) {
        super(mimeType, listener);
        handlerThread = new HandlerThread("VideoEncoderHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Multiplies before dividing to keep precision, e.g. frame 50 at 25 fps gives 50*1000000/25 =
     * 2000000 µs, and frame 1 at 30 fps truncates to 33333; a frameRate of 0 throws
     * ArithmeticException.
     */
    public static long frameIndexToTimeUs(long m, int frameRate) {
        return m * 1000000 / frameRate;
    }


    /**
     * Queues a raw frame for the buffer path: surface mode returns 0 at once, a stopped encoder or
     * null codec throws, and an empty buffer returns 0. An interrupt while waiting on the queue
     * restores the interrupt flag and also returns 0.
     */
    @Override
    public int feedInput(ByteBuffer byteBuffer, long pts) throws MediaCodecException {
        if (getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
            return 0;
        }
        if (!started || codec == null) {
            throw new MediaCodecException("Encoder is NOT started");
        }
        // Bytes between position and limit, which is also the count returned on success.
        int size = byteBuffer.remaining();
        if (size > 0) {
            try {
                new Long(pts);
                inputQueue.put(byteBuffer);
                return size;
            } catch (InterruptedException e) {
                e.toString();
                Thread.currentThread().interrupt();
            }
        }
        return 0;
    }


    /**
     * Fills the codec input buffer at index in buffer mode; in surface mode the codec reads frames
     * from inputSurface, so nothing is queued here.
     */
    @Override
    public void fillInputBuffer(MediaCodec mediaCodec, int index) {
        if (this.getColorFormat() == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
            return;
        }
        if (!running.get() || !inputQueue.isEmpty()) {
            ByteBuffer inputBuf = mediaCodec.getInputBuffer(index);
            try {
                if (!inputQueue.isEmpty()) {
                    // Peek-then-take copies the head frame before removing it, so if put throws
                    // BufferOverflowException (frame larger than the codec buffer) the frame stays
                    // queued and the exception propagates.
                    inputBuf.put(inputQueue.peek());
                    inputQueue.take();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // After the put, limit minus remaining equals the bytes written, e.g. a 1000-byte
            // frame in a 4096-byte buffer gives 4096 - 3096 = 1000.
            int sampleSize = inputBuf.limit() - inputBuf.remaining();
            if (sampleSize > 0) {
                // Timestamps are spaced evenly at 1/frameRate, and frameIndex advances only for
                // non-empty samples, so empty buffers do not shift later frames.
                long pts = frameIndexToTimeUs(this.frameIndex, this.frameRate);
                this.frameIndex++;
                mediaCodec.queueInputBuffer(index, 0, sampleSize, pts, 0);
            } else {
                // An empty buffer is still queued, with size 0 and no flags, so the index goes
                // back to the codec.
                mediaCodec.queueInputBuffer(index, 0, 0, 0,
                        0);
            }
        } else {
            try {
                mediaCodec.queueInputBuffer(index, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } catch (Exception e) {
                LogDispatcher.error(getEncoderName(), "onEnqueueInputBuffer:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be called before prepare; a non-negative value skips the computed default, and
     * configureCodec may lower it to the encoder's maximum.
     */
    public VideoEncoder setBitrate(int b) {
        this.bitrate = b;
        return this;
    }

    public void setBitrateMode(int bitrateMode) {
        this.bitrateMode = bitrateMode;
    }

    /**
     * Feeds KEY_FRAME_RATE, the default bitrate in getBufferSize and the spacing of buffer-mode
     * timestamps, so it must be set before prepare.
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * prepare may replace this with the nearest multiple of 16 when the first attempt fails.
     */
    public VideoEncoder setHeight(int height) {
        this.height = height;
        return this;
    }

    public VideoEncoder setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * Releases the base class state first, then the input surface, which is nulled so getSurface
     * returns null afterwards.
     */
    @Override
    public void release() {
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }


    /**
     * Calls signalEndOfInputStream unless prepare failed; an IllegalStateException from the codec,
     * such as when it is not executing or not using surface input, is ignored.
     */
    @Override
    public void startEncoder() throws MediaCodecException {
        try {
            if (!failed) {
                codec.signalEndOfInputStream();
            }
        } catch (IllegalStateException ignore) {

        }
    }


    /**
     * Default bitrate of 0.25 bits per pixel per frame, e.g. 25 * 0.25 * 1920 * 1080 = 12960000;
     * the float-to-int cast clamps results above Integer.MAX_VALUE.
     */
    public final int getBufferSize() {
        return (int) ((float) frameRate * 0.25f * width * height);
    }

    /**
     * Adjusts the shared format to this encoder's capabilities and then configures it. Capability
     * lookup errors are only logged and never stop configure, but configure errors are rethrown so
     * tryPrepare moves to the next candidate. The clamped bitrate and bitrate mode stay in both
     * the format and the bitrate field for later candidates and retries.
     */
    public final void configureCodec(MediaCodec codec, MediaFormat mediaFormat, int w, int h) throws Exception {
        try {
            MediaCodecInfo mediaCodecInfo = codec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities cap = mediaCodecInfo.getCapabilitiesForType(mimeType);
            if (cap != null) {
                MediaCodecInfo.EncoderCapabilities encoderCaps = cap.getEncoderCapabilities();
                if (encoderCaps != null && encoderCaps.isBitrateModeSupported(bitrateMode)) {
                    mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, bitrateMode);
                }
                MediaCodecInfo.VideoCapabilities vc = cap.getVideoCapabilities();
                boolean sizeSupport = vc.isSizeSupported(w, h);
                Range<Integer> bitrateRange = vc.getBitrateRange();
                // Left as (0, 0) for the log when the size is unsupported, since
                // getSupportedFrameRatesFor throws IllegalArgumentException for unsupported sizes.
                Range<Double> frameRateSupport = new Range<>(0d, 0d);
                if (sizeSupport) {
                    frameRateSupport = vc.getSupportedFrameRatesFor(w, h);
                }
                LogDispatcher.debug(getEncoderName(), String.format(Locale.getDefault(),
                        "support size:(%dx%d)=%b bitrateRange(%d, %d) frameRateRange(%f, %f)",
                        w, h,
                        sizeSupport,
                        bitrateRange.getLower(), bitrateRange.getUpper(),
                        frameRateSupport.getLower(),
                        frameRateSupport.getUpper()));
                int maxBitrate = bitrateRange.getUpper();
                if (bitrate > maxBitrate) {
                    LogDispatcher.debug(getEncoderName(), String.format(Locale.getDefault(),
                            "current bitrate: %d, max bitrate: %d",
                            bitrate,
                            maxBitrate));
                    // The lowered value is written back to the field, so the retry in prepare also
                    // uses it.
                    bitrate = maxBitrate;
                    mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                }
            }
        } catch (IllegalStateException e) {
            LogDispatcher.error("AV-Encoder", "getCodecInfo err:"+e.toString());
        } catch (IllegalArgumentException e) {
            LogDispatcher.error("AV-Encoder", "getCapabilitiesForType err:"+e.toString());
        } catch (Exception e) {
            LogDispatcher.error("AV-Encoder", "judge err:"+e.toString());
        }

        try {
            // Configured with no output surface or crypto in encode mode, which is required before
            // tryPrepare can call createInputSurface.
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public int getColorFormat() {
        return colorFormat;
    }

    public Size getSize() {
        return new Size(width, height);
    }

    /**
     * Null until a tryPrepare succeeds and again after release.
     */
    public Surface getSurface() {
        return inputSurface;
    }

    /**
     * Throws if already started, and otherwise always sets started. It tries the current size,
     * then at most one 16-aligned size, and marks failed without throwing when both fail.
     */
    public void prepare() throws MediaCodecException, UnsupportedMediaCodecException {
        int w = this.width;
        int h = this.height;
        int r;
        if (this.started) {
            throw new IllegalStateException(getEncoderName() + " has already been started");
        }
        boolean prepareOk = tryPrepare(w, h);
        if (!prepareOk) {
            // round both dimensions to the nearest multiple of 16 and retry
            r = w % 16;
            int s = h % 16;
            int d = 0;
            if (r != 0) {
                // Rounds to the nearest multiple of 16, with a remainder of 8 rounding up, e.g.
                // width 1366 (r = 6) becomes 1360 and height 1080 (s = 8) becomes 1088.
                d = r >= 8 ? 16 - r : 0 - r;
                w += d;
            }
            if (s != 0) {
                d = s >= 8 ? 16 - s : 0 - s;
                h += d;
            }
            // Stored before the retry, so getSize reports the rounded size even if the retry
            // fails.
            this.width = w;
            this.height = h;
            if (!tryPrepare(w, h)) {
                this.failed = true;
                LogDispatcher.error(getEncoderName(), "error, prepare encoder failed.");
            }
        }
        this.started = true;
    }

    /**
     * Returns true and stores the codec only after a candidate has been created, configured, given
     * an input surface, given the callback and started; every codec that fails along the way is
     * released. createInputSurface comes after configure and before start, as MediaCodec requires.
     */
    public final boolean tryPrepare(int w, int h) {
        MediaCodec codec = null;
        MediaCodec tmpCodec = null;
        // Computed from the first size tried and kept for the 16-aligned retry.
        if (bitrate < 0) {
            bitrate = getBufferSize();
        }
        MediaFormat outputFormat = MediaFormat.createVideoFormat(this.mimeType.toString(), w,
                h);
        // Default SDR color standard, which the HDR branch below replaces.
        outputFormat.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT709);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                bitrate);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Requests one keyframe per second.
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
        // HDR output is signalled with BT.2020 primaries, ST 2084 transfer, limited range and the
        // static metadata blob.
        if (NativeMediaPlayer.isHDRplayer()) {
            outputFormat.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT2020);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_TRANSFER, MediaFormat.COLOR_TRANSFER_ST2084);
            outputFormat.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_LIMITED);
            outputFormat.setByteBuffer(MediaFormat.KEY_HDR_STATIC_INFO, ByteBuffer.wrap(HDR_STATIC_INFO));
            // The capabilities checked here come from the first encoder listed for the mime type,
            // which may not be the one tryPrepare later picks.
            MediaCodecInfo codecInfo = findCodecInfo(this.mimeType);
            MediaCodecInfo.CodecProfileLevel profileLevel = findProfileLevel(codecInfo, this.mimeType, MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10, MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel51);
            // only request this profile and level when the codec supports them
            if (profileLevel != null) {
                outputFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10);
                outputFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.HEVCHighTierLevel51);
            }
            // prefer the vendor color format, then YUV420 semi-planar, else keep the surface format
            int format = findColorFormat(codecInfo, this.mimeType, 2141391882);
            if (format == 0) {
                format = findColorFormat(codecInfo, this.mimeType, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            }
            if (format != 0) {
                // A non-surface format puts feedInput and fillInputBuffer on the ByteBuffer path.
                colorFormat = format;
            }
        }

        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // Candidates follow MediaCodecList order, and the first one that both creates and
        // configures is used.
        List<Callable<MediaCodec>> m = createEncoderCallables(this.mimeType, outputFormat);
        for (Callable<MediaCodec> c : m) {
            try {
                tmpCodec = c.call();
                configureCodec(tmpCodec, outputFormat, w, h);
            } catch (Exception e) {
                e.printStackTrace();
                if (tmpCodec != null) {
                    tmpCodec.release();
                    // Nulled after release, so a later candidate whose creation throws does not
                    // release the same codec twice.
                    tmpCodec = null;
                }
                continue;
            }
            codec = tmpCodec;
            break;
        }
        if (codec == null) {
            try {
                // The platform default encoder may be one that the isFormatSupported filter left
                // out.
                tmpCodec = MediaCodec.createEncoderByType(this.mimeType);
                configureCodec(tmpCodec, outputFormat, w, h);
                codec = tmpCodec;
            } catch (Exception e2) {
                e2.printStackTrace();
                if (tmpCodec != null) {
                    tmpCodec.release();
                }
            }
        }
        if (codec == null) {
            return false;
        }
        try {
            new StringBuilder().append("output format : ").append(outputFormat.toString());
            this.inputSurface = codec.createInputSurface();
            codec.setCallback(this.callback, handler);
            codec.start();
        } catch (Exception e3) {
            e3.printStackTrace();
            if (codec != null) {
                codec.release();
            }
            return false;
        }
        // The field changes only on full success, so after a failed prepare feedInput still sees
        // no codec.
        this.codec = codec;
        return true;
    }

    /**
     * Creating by exact name makes sure the chosen MediaCodecInfo is the codec actually used.
     */
    public static MediaCodec createCodec(MediaCodecInfo mediaCodecInfo) throws Exception {
        return MediaCodec.createByCodecName(mediaCodecInfo.getName());
    }

    /**
     * Creates the first encoder for the mime type only to read its info, releasing it in finally;
     * returns null when there is no encoder or creation throws.
     */
    public static MediaCodecInfo findCodecInfo(String mimeType) {
        List<Callable<MediaCodec>> mc = createEncoderCallables(mimeType, null);
        if (!mc.isEmpty()) {
            try {
                MediaCodec tmpCodec = mc.get(0).call();
                try {
                    return tmpCodec.getCodecInfo();
                } finally {
                    tmpCodec.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Returns lazy factories, so codecs are created one at a time when called. A null format
     * accepts any encoder for the type; ALL_CODECS includes codecs that REGULAR_CODECS hides. A
     * codec whose capability lookup throws is logged and skipped.
     */
    public static List<Callable<MediaCodec>> createEncoderCallables(String mimeType, MediaFormat surportFmt) {
        List<Callable<MediaCodec>> callables = new ArrayList<>();
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);

        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo mediaCodecInfo : codecInfos) {
            if (mediaCodecInfo.isEncoder()) {
                try {
                    MediaCodecInfo.CodecCapabilities cap = mediaCodecInfo.getCapabilitiesForType(mimeType);
                    if (cap != null) {
                        if (surportFmt == null || cap.isFormatSupported(surportFmt)) {
                            callables.add(new Callable<MediaCodec>() {
                                @Override
                                public MediaCodec call() throws Exception {
                                    return createCodec(mediaCodecInfo);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return callables;
    }

    /**
     * Returns the entry matching both profile and level, the last one if several match, or null if
     * none does.
     */
    public static MediaCodecInfo.CodecProfileLevel findProfileLevel(MediaCodecInfo codecInfo, String mimeType, int profile, int level) {
        MediaCodecInfo.CodecProfileLevel findPl = null;
        MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(mimeType);
        for (int i = 0; i < cap.profileLevels.length; i++) {
            MediaCodecInfo.CodecProfileLevel pl = cap.profileLevels[i];
            if (pl.profile == profile && pl.level == level) {
                findPl = pl;
            }
            new StringBuilder().append("MediaCodec support profile: ").append(pl.profile).append(" level: ").append(pl.level);
        }
        return findPl;
    }

    /**
     * Returns the requested format if the codec lists it and 0 otherwise; callers treat 0 as not
     * found.
     */
    public static int findColorFormat(MediaCodecInfo codecInfo, String mimeType, int colorFormat) {
        int outColorFmt = 0;
        MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(mimeType);
        for (int i = 0; i < cap.colorFormats.length; i++) {
            int cf = cap.colorFormats[i];
            if (cf == colorFormat) {
                outColorFmt = cf;
            }
            new StringBuilder().append("MediacCodec support color format ").append(cf);
        }
        return outColorFmt;
    }

    /**
     * Used as the log tag and in prepare's already-started message.
     */
    @Override
    public String getEncoderName() {
        return "VideoEncode";
    }
}
