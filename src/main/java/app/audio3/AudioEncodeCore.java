/*
 * Wraps an Android MediaCodec AAC-LC encoder that turns 16-bit PCM chunks into encoded packets
 * delivered to a PacketListener. start(param) must run first: it stores the parameters, allocates
 * the single reusable output Packet, and creates, configures and starts the codec. encode then
 * feeds one chunk and drains the output buffers that become ready within the poll timeout.
 * signalEndOfStream and release end the session. byteCount, the running total of PCM bytes passed
 * to encode, is the only source of presentation timestamps.
 */
package app.audio3;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecEncodeException;

import app.util6.Logger;

import handler.HandlerThreadPool;

import java.nio.ByteBuffer;

/**
 * 纯粹的Android MediaCodec编码器
 *
 */
public class AudioEncodeCore {

    /**
     * Null until start succeeds and again after release; encode on a null codec fails with
     * MediaCodecEncodeException because every Throwable is wrapped.
     */
    public MediaCodec codec;

    /**
     * One Packet reused for every callback, so a listener must copy its contents before returning
     * if it needs them later.
     */
    public Packet outPacket;

    public EncodeParam param;

    public PacketListener listener;

    // 当前编码的字节长度（最后用来计算时间戳）
    public long byteCount;

    public AudioEncodeCore(Context context) {
        // Requests a pooled handler thread named from this instance's hash code; the codec is not
        // created here.
        HandlerThreadPool.getInstance().obtain("encode-" + hashCode());
    }

    public void encode(byte[] audio) throws MediaCodecEncodeException {
        try {
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            // A negative timeout makes dequeueInputBuffer wait until an input buffer is free.
            final int TIMEOUT_USEC = -1;
            int inputBufIndex = codec.dequeueInputBuffer(TIMEOUT_USEC);

            // @formatter:off
            // length / (channel * (16 / 8) * sample_rate)
            long ptsUsec = (byteCount * 1000000L) / (param.audio.channels * 2 * param.audio.sampleRate);
            // The ptsUsec computed above counts only bytes before this chunk: at 44100 Hz stereo
            // one second is 2*2*44100 = 176400 bytes, so byteCount 176400 gives
            // 176400*1000000/176400 = 1000000 µs; multiplying before dividing keeps sub-second
            // precision.
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                inputBuf.clear();
                inputBuf.put(audio);
                codec.queueInputBuffer(inputBufIndex, 0, audio.length, ptsUsec, 0);
            }
            // Added after the timestamp is taken, so this chunk starts at the previous total and
            // the next chunk's timestamp includes these bytes.
            byteCount += audio.length;

            // try to get output data
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            int outputBufferIndex;
            // Drains until the codec reports nothing ready within 10000 µs, so one encode call may
            // emit zero, one or several packets.
            while (true) {
                outputBufferIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    codec.getOutputFormat();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // The codec can replace its output buffer array, so it must be fetched again
                    // before the next index is used.
                    outputBuffers = codec.getOutputBuffers();
                } else { // outputBufferIndex >= 0
                    ByteBuffer outputBuf = outputBuffers[outputBufferIndex];
                    if (listener != null) {
                        outPacket.setFlag(1);
                        outPacket.getBuffer().rewind();
                        outPacket.getBuffer().put(outputBuf);
                        outPacket.setPts(info.presentationTimeUs);
                        outPacket.setSize(info.size);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outPacket.setEof(true);
                        }

                        // Codec-config output carries no audio; it is released without a callback
                        // and ends this drain, leaving any later output for the next encode call.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // 编码配置帧不回调，释放后结束本次取数据
                            codec.releaseOutputBuffer(outputBufferIndex, false);
                            break;
                        }
                        // Released before the callback, so the listener sees only the copy in
                        // outPacket, never the codec's own buffer.
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        listener.onPacket(this, outPacket);
                    } else {
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                    }
                }
            }
        } catch (Throwable throwable) {
            throw new MediaCodecEncodeException("audio encoder error: " + throwable.toString());
        }
    }

    public final MediaFormat createFormat(EncodeParam param) {
        // Format for AAC-LC (audio/mp4a-latm); bitrate, sample rate and channel count come
        // straight from param.audio.
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm",
                param.audio.sampleRate, param.audio.channels);
        // 这里的bitrate已经在外接计算好
        format.setInteger(MediaFormat.KEY_BIT_RATE, param.audio.bitrate);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, param.audio.sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, param.audio.channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        return format;
    }

    public boolean start(EncodeParam param) {
        try {
            this.param = param;
            this.outPacket = new Packet(1, 1000);
            codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            MediaFormat format = createFormat(param);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            Logger.logError("IAudioEncodeCore2", "MediaCodec create or configure fail");
            // Any failure to create, configure or start returns false instead of throwing; param
            // and outPacket may already be set by then.
            return false;
        }
        return true;
    }

    public void release() {
        if (codec != null) {
            try {
                try {
                    // stop sits in try/finally so release still runs if stop throws; either error
                    // is only logged, and codec is cleared regardless.
                    codec.stop();
                } finally {
                    codec.release();
                }
            } catch (Throwable t) {
                Logger.logError("IAudioEncodeCore2", "releaseEncoder exception: " + t.toString());
            }
            codec = null;
        }
    }

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    public void signalEndOfStream() {
        if (codec != null) {
            // Waits up to 1000 µs for an input buffer and queues an empty one flagged
            // end-of-stream only if one was obtained.
            int inputBufIndex = codec.dequeueInputBuffer(1000);
            if (inputBufIndex >= 0) {
                codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            // The listener receives the shared packet marked eof at once, without the codec's
            // remaining output being drained.
            outPacket.setEof(true);
            listener.onPacket(this, outPacket);
        }
    }

    /**
     * 数据包回调
     */
    public interface PacketListener {

        /**
         * Invoked synchronously from encode or signalEndOfStream on the caller's thread, always
         * with the shared outPacket.
         */
        void onPacket(AudioEncodeCore encodeCore, Packet packet);
    }
}
