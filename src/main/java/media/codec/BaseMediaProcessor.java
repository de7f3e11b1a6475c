/*
 * Base for a processor that takes tracks and packets from a source Uri. addTrack routes each
 * TrackInfo to configureVideoTrack or configureAudioTrack by its type. Subclasses supply
 * setSource, prepare, start, feedPacket and release, and errors go to one ProcessorListener. A
 * track index of -1 means there is no track of that kind.
 */
package media.codec;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.TrackInfo;

import codec.listener.ResultCallback;
import error.DecodeError;

public abstract class BaseMediaProcessor {

    public Context appContext;

    /* Media param */
    public int videoTrackIndex = -1;
    public int audioTrackIndex = -1;

    public volatile boolean stopped;

    /* Callback */
    public ProcessorListener listener;

    public BaseMediaProcessor(Context mContext) {
        this.appContext = mContext.getApplicationContext();
    }

    public abstract void configureVideoTrack(TrackInfo trackInfo);

    public abstract void configureAudioTrack(TrackInfo trackInfo);

    public abstract void setSource(Uri sourceUri);

    public abstract void prepare();

    public abstract void start();

    public abstract void release();

    public void setListener(ProcessorListener listener) {
        this.listener = listener;
    }

    public abstract void feedPacket(Packet packet);

    public void notifyError(DecodeError error) {
        // Errors are dropped once stopped is set, so no listener call follows a stop.
        if (listener != null && !stopped) {
            listener.onResult(BaseMediaProcessor.this, error);
        }
    }

    public boolean isValidTrack(int trackIndex) {
        return trackIndex != -1;
    }

    // track type: 2 = video, 1 = audio
    public final void addTrack(TrackInfo trackInfo) {
        // A track of a kind whose index is already set throws; types other than 1 and 2 are
        // ignored without error.
        if (trackInfo.type == 2) {
            if (videoTrackIndex != -1) {
                throw new IllegalStateException("videoTrack is exist!");
            }
            configureVideoTrack(trackInfo);
        } else if (trackInfo.type == 1) {
            if (audioTrackIndex != -1) {
                throw new IllegalStateException("audioTrack is exist!");
            }
            configureAudioTrack(trackInfo);
        }
    }

    public int getTrackIndex(int bufferType) {
        // Unknown buffer types fall through to -1, which isValidTrack rejects.
        int trackIndex = -1;
        if (bufferType == 1) {
            trackIndex = audioTrackIndex;
        } else if (bufferType == 2) {
            trackIndex = videoTrackIndex;
        }
        return trackIndex;
    }

    public interface ProcessorListener extends ResultCallback<BaseMediaProcessor> {

    }
}
