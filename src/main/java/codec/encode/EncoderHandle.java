/*
 * Wraps one native encoder instance held as a long handle. Callers create it, prepare it with
 * encode settings, register a packet receiver, pass frames to encodeFrame, then stop and release
 * it. Every method first checks isCreated and, without a native encoder, does nothing or returns
 * false or -1.
 */
package codec.encode;

import android.content.Context;

import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.codecsdk.ffmpeg.encode.PacketReceiver;
import com.cydelor.codecsdk.ffmpeg.encode.Param;
import com.cydelor.nativecodec.NativeEncoder;

public class EncoderHandle {
    /**
     * isCreated treats 0 as no encoder; release resets it to 0, so calling release twice frees the
     * native side only once.
     */
    public long pHandle;

    public EncoderHandle(Context context, int encoderType) {
        pHandle = NativeEncoder.create(context.getApplicationContext(), encoderType);
    }

    public void release() {
        if (isCreated()) {
            NativeEncoder.destroy(pHandle);
            pHandle = 0L;
        }
    }

    public boolean encodeFrame(byte[] frameBuffer) {
        if (isCreated()) {
            return  NativeEncoder.encode(pHandle, frameBuffer);
        }
        return false;
    }

    public int readExtraData(byte[] extraData) {
        if (isCreated()) {
            NativeEncoder.getExtraData(pHandle, extraData);
        }
        return -1;
    }

    /**
     * Returns -1 without a native encoder, so a caller sizing the buffer for readExtraData should
     * check for a non-negative size first.
     */
    public int getExtraDataSize() {
        if (isCreated()) {
            return NativeEncoder.getExtraDataSize(pHandle);
        }
        return -1;
    }


    public final boolean isCreated() {
        return pHandle != 0L;
    }

    /**
     * Flattens the nested video and audio settings of EncodeParam into the flat Param the native
     * prepare expects: bitrate, bitrate mode, frame rate and source size for video, bitrate,
     * sample rate and channels for audio.
     */
    public boolean prepare(EncodeParam encoderParam) {
        if (isCreated()) {
            Param param = new Param();
            param.videoBitrate = encoderParam.video.bitrate;
            param.videoBitrateMode = encoderParam.video.bitrateMode;
            param.frameRate = encoderParam.video.frameRate;
            param.srcWidth = encoderParam.video.width;
            param.srcHeight = encoderParam.video.height;
            param.audioBitrate = encoderParam.audio.bitrate;
            param.sampleRate = encoderParam.audio.sampleRate;
            param.channels = encoderParam.audio.channels;
            return NativeEncoder.prepare(pHandle, param);
        }
        return false;
    }

    /**
     * Without a native encoder the receiver is dropped silently, so it has to be set between
     * creation and release.
     */
    public void setPacketReceiver(PacketReceiver receiver) {
        if (isCreated()) {
            NativeEncoder.registerUploader(pHandle, receiver);
        }
    }

    public void stop() {
        if (isCreated()) {
            NativeEncoder.stop(pHandle);
        }
    }
}
