/*
 * Base for a video encoder that takes ImageFrame input and emits Packets. Subclasses implement
 * configure, encodeFrame, flush and release5, while this class carries the encode params, a video
 * TrackInfo and two listeners whose calls stop once stopped is set. Component start, stop and
 * release act only on the pipeline stage and its observers.
 */
package media.codec;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.codecsdk.base.param.EncodeParam;

import codec.listener.PacketCallback;
import codec.listener.ResultCallback;
import frame.buffer.ImageFrame;
import component.Component;
import pipeline.StageHolder;
import pipeline.StageListener;
import error.DecodeError;

public abstract class VideoEncoder extends StageHolder implements Component {

    public final Context appContext;

    /* Media param */
    public EncodeParam encodeParam;
    public final TrackInfo trackInfo;

    public ErrorListener errorListener;
    public PacketListener packetListener;
    public volatile boolean stopped;

    public abstract boolean configure(EncodeParam param);

    public abstract boolean encodeFrame(ImageFrame textureFrame);

    public abstract void flush();

    public abstract void release5();

    public VideoEncoder(Context context) {
        this.appContext = context.getApplicationContext();
        // Type 2 is the value BaseMediaProcessor.addTrack treats as video.
        this.trackInfo = new TrackInfo(2);
    }

    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    /**
     * Example: 1920x1080 gives 2073600 * 4.5 / 1048576 = 8.90, then times 1.1 and 1048576, about
     * 10.26 million; 640x480 gives 1.32, below 3.0, so the result is 3.8 * 1.1 * 1048576, about
     * 4.38 million.
     */
    public int estimateBitrate(int w, int h) {
        // pixels * 4.5 in units of 1024 * 1024, raised to 3.8 when below 3.0, plus 10%
        final float B_M = 1024 * 1024;
        float bitrate = w * h * 4.5f / B_M;
        bitrate = bitrate < 3.0f ? 3.8f : bitrate;
        bitrate *= 1.1f;
        bitrate *= B_M;
        return (int) bitrate;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setPacketListener(PacketListener listener) {
        this.packetListener = listener;
    }

    public void notifyError(DecodeError error) {
        if (errorListener != null && !stopped) {
            errorListener.onResult(VideoEncoder.this, error);
        }
    }

    /**
     * Packets are dropped, not queued, while stopped is set.
     */
    public void dispatchPacket(Packet packet) {
        if (packetListener != null && !stopped) {
            packetListener.onPacket(this, packet);
        }
    }

    @Override
    public void addListener(StageListener mListener) {
        if (stage != null && mListener != null) {
            stage.addObserver(mListener);
        }
    }

    @Override
    public void start() {
        if (stage != null) {
            stage.notifyStarted();
        }
    }

    @Override
    public void stop() {
        if (stage != null) {
            stage.notifyStopped();
        }
    }

    /**
     * Afterwards stage is null, so later addListener, start and stop calls do nothing.
     */
    @Override
    public void release() {
        if (stage != null) {
            stage.deleteObservers();
        }
        stage = null;
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public interface PacketListener extends PacketCallback<VideoEncoder> {
    }

    public interface ErrorListener extends ResultCallback<VideoEncoder> {
    }
}
