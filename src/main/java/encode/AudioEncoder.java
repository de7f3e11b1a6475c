/*
 * Encodes raw PCM audio into the configured MIME type using a MediaCodec in asynchronous mode,
 * with callbacks on a private handler thread. start() checks that an encoder exists, configures it
 * from sampleRate, channelCount and bitRate, and resets the byte counter. Callers then push
 * buffers through feedInput, and the codec pulls them via fillInputBuffer, which stamps each chunk
 * with a timestamp derived from the bytes queued so far. Setting running marks input as finished,
 * after which an empty queue yields the end-of-stream buffer.
 */
package encode;

import app.log.LogDispatcher;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.cydalin.core.av.exception.MediaCodecException;
import com.cydalin.core.av.exception.UnsupportedMediaCodecException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoder extends MediaEncoder {
    public int bytesQueued = 0;
    public int bytesPerFrame = 0;

    public int bitRate = 100000;
    public int sampleRate = 44100;
    public int channelCount = 2;

    public AudioEncoder(String mimeType, EncoderListener listener) {
        super(mimeType, listener);

        handlerThread = new HandlerThread("AudioEncoderHandlerThread");
        handlerThread.start();
        // Callbacks registered in start() are delivered on this thread's looper, so any blocking
        // inside fillInputBuffer also delays output and error callbacks.
        handler = new Handler(handlerThread.getLooper());
    }

    public static long samplesToMicros(int samples, int sampleRate) {
        // Widens to long before multiplying so large counts do not overflow int; e.g. 176400 and
        // 176400 give 1000000 microseconds.
        return ((long) samples) * 1000000L / sampleRate;
    }

    /**
     * Returns the first encoder whose supported types match the MIME type ignoring case, or null
     * when none does; start() uses it only as a support check before creating the codec by type.
     */
    public static MediaCodecInfo findEncoderForMime(final String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            // 如果这个 MediaCodecInfo 是编码器则 isEncoder 返回 true
            if (!codecInfo.isEncoder()) {
                continue;
            }

            // 每一个 codeInfo 可能支持不同种 MIME 格式的编码和解码
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    //这里只是简单的获取第一个支持该 mimeType 的 encoder 的 mediaCodecInfo
                    return codecInfo;
                }
            }
        }
        return null;
    }

    public void start() throws UnsupportedMediaCodecException, MediaCodecException {
        if (started) {
            throw new IllegalStateException(getEncoderName() + " has already been started");
        }

        MediaCodecInfo mediaCodecInfo = findEncoderForMime(this.mimeType);
        if (mediaCodecInfo == null) {
            throw new UnsupportedMediaCodecException("Unsupported type for encode = " + this.mimeType);
        }

        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mimeType);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, this.sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, this.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // The channel mask is stereo input for two channels and mono input otherwise.
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK,
                channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        try {
            codec = MediaCodec.createEncoderByType(mimeType);
        } catch (IOException ioException) {
            throw new UnsupportedMediaCodecException("Codec cannot be created: " + ioException);
        }

        // A failure while configuring or starting is caught and only recorded in failed, so
        // start() still marks the encoder started; callers learn of it through isFailed().
        try {
            codec.setCallback(callback, handler);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            failed = true;
        }

        started = true;
        bytesQueued = 0;
        // Bytes per second of input at two bytes per sample per channel, e.g. 44100 * 2 * 2 =
        // 176400; fillInputBuffer divides the running byte total by this to get timestamps.
        bytesPerFrame = sampleRate * channelCount * 2;
    }

    @Override
    public int feedInput(ByteBuffer audioBuffer, long presentationTimeUs) throws MediaCodecException {
        int bufferRemaining = audioBuffer == null ? 0 : audioBuffer.remaining();

        if (bufferRemaining < 0) {
            throw new MediaCodecException("invalid buffer size: " + bufferRemaining);
        }

        return super.feedInput(audioBuffer, presentationTimeUs);
    }

    @Override
    public String getEncoderName() {
        return "AudioEncode";
    }

    @Override
    public void startEncoder() throws MediaCodecException {
        // Here running means input is finished: once it is set, fillInputBuffer sends
        // end-of-stream as soon as the queue is empty instead of waiting for more data.
        running.set(true);
    }

    @Override
    public void stopEncoder() throws IllegalStateException {
        bytesQueued = 0;

        super.stopEncoder();
    }

    @Override
    public void fillInputBuffer(MediaCodec codec, int inputIndex) {
        // An empty queue after input is marked finished means every byte was delivered, so this
        // index carries only the end-of-stream flag with zero size and time.
        if (running.get() && inputQueue.isEmpty()) {
            // signal end of input stream
            try {
                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } catch (Exception e) {
                LogDispatcher.error(getEncoderName(), "onEnqueueInputBuffer:" + e.getMessage());
                e.printStackTrace();
            }
            return;
        }

        ByteBuffer buffer = codec.getInputBuffer(inputIndex);

        // This loop fills the codec buffer from the queue until the buffer is full, or until the
        // queue is empty while running is set or release() flushes.
        while (buffer.remaining() > 0) {
            try {
                if (!inputQueue.isEmpty()) {
                    ByteBuffer audioBuffer = inputQueue.peek();
                    int size = audioBuffer.remaining();
                    int remaining = buffer.remaining();
                    // The whole buffer fits, so it is copied and removed from the queue, which
                    // frees a slot for a producer blocked in feedInput.
                    if (size <= remaining) {
                        buffer.put(audioBuffer);
                        inputQueue.take();
                    } else {
                        // The limit is cut to position plus the free space so put copies exactly
                        // that much and advances the position, leaving the rest at the queue head;
                        // e.g. 3000 bytes into 1024 free copies 1024 and leaves 1976.
                        int limit = audioBuffer.limit();
                        int myLimit = audioBuffer.position() + remaining;
                        audioBuffer.limit(myLimit);
                        buffer.put(audioBuffer);
                        audioBuffer.limit(limit); // put the limit back
                    }
                } else if (!running.get() && !flushing) {
                    // While running is false and the queue is empty, this polls every millisecond,
                    // so this callback thread blocks until input arrives or release() flushes.
                    Thread.sleep(1);
                } else {
                    break;
                }

            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        int size = buffer.limit() - buffer.remaining();
        if (size > 0) {
            // Uses the byte total before this chunk, so the stamp marks its first sample; e.g.
            // 4096 bytes already queued at 176400 bytes per second gives 23219 microseconds.
            long pts = samplesToMicros(bytesQueued, bytesPerFrame);
            bytesQueued += size;
            codec.queueInputBuffer(inputIndex, 0, size, pts, 0);
        } else {
            // Nothing was copied because the loop stopped on finished input or a flush, so the
            // index goes back to the codec empty and without flags.
            codec.queueInputBuffer(inputIndex, 0, 0, 0L, 0);
        }
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
