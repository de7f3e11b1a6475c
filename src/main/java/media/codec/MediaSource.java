/*
 * Base for a media input that is opened with a MediaConfig and then started; it reports opening,
 * float progress, completion, closing and errors to the SourceListener given to open.
 */
package media.codec;

import android.content.Context;

import app.media.MediaConfig;
import errors.DecodeError2;

public abstract class MediaSource {

    public Context appContext;
    public int state;

    public MediaSource(Context mContext) {
        this.appContext = mContext.getApplicationContext();
    }

    public abstract void open(MediaConfig mc, SourceListener listener);

    public abstract void start();

    public interface SourceListener {
        void onOpened(MediaSource source);

        void onProgress(MediaSource source, float progress);

        void onCompleted(MediaSource source);

        void onClosed(MediaSource source);

        void onError(MediaSource source, DecodeError2 decodeError);
    }
}
