/*
 * Wraps an AudioDecoder2 from CodecFactory for one source. Call setSourcePath, then prepare, which
 * opens the Uri and replaces audioInfo with the decoder's, then play. The other methods forward
 * straight to the decoder.
 */
package zendato;

import android.content.Context;
import android.net.Uri;

import app.codec2.CodecFactory;
import com.cydelor.codecsdk.base.bean.AudioInfo;
import media.codec.AudioDecoder2;

public class AudioSession {

    public final Context context;
    public String sourcePath;
    public final AudioDecoder2 player;
    public AudioInfo audioInfo = new AudioInfo();
    public int loopMode = 0;

    public AudioSession(Context context) {
        this.context = context.getApplicationContext();
        player = CodecFactory.createDefaultEncoder(context);
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void play(int duration, AudioDecoder2.AudioSessionListener listener) {
        player.setListener(listener);
        long start = 0;
        // Example: duration 8000 with a 5000 ms track plays up to 5000; in loopMode 1 the third
        // argument is 8000, otherwise -1.
        long clamp = Math.min(duration, audioInfo.duration);
        long loopStart = loopMode != 1 ? -1 : duration;
        player.play(start, clamp, loopStart);
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public void release() {
        player.release();
    }

    public void prepare() {
        player.setDataSource(Uri.parse(sourcePath));
        audioInfo = player.getAudioInfo();
    }


    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void stop() {
        player.stop();
    }

    public void destroy() {
        player.destroy();
    }
}
