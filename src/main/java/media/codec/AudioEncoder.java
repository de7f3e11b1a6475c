package media.codec;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.codecsdk.base.param.EncodeParam;

import codec.listener.PacketCallback;
import component.Component;
import frame.buffer.ByteFrame;
import pipeline.StageHolder;

/**
 * Base audio encoder that owns an audio TrackInfo (type 1) with its codec data (csd) and routes
 * the encoded packets to its listener.
 */
public abstract class AudioEncoder extends StageHolder implements Component {
    public final Context appContext;
    public final TrackInfo trackInfo;
    public byte[] csd;
    public PacketListener packetListener;
    public volatile boolean stopped;

    public AudioEncoder(Context context) {
        this.appContext = context.getApplicationContext();
        this.trackInfo = new TrackInfo(1);
    }

    public abstract void configure(EncodeParam param);

    public abstract boolean encodeAudio(ByteFrame audio);

    /** Ends the stream; the last packet carries the end flag. */
    public abstract void finish();

    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public void setPacketListener(PacketListener listener) {
        this.packetListener = listener;
    }

    public void dispatchPacket(Packet packet) {
        if (packetListener != null && !stopped) {
            packetListener.onPacket(this, packet);
        }
    }

    public interface PacketListener extends PacketCallback<AudioEncoder> {
    }
}
