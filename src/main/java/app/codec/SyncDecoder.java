/*
 * Simplest decoder variant, the one BaseCodec.createFallback returns. prepare takes a pooled codec
 * on the caller's thread, and start applies size hints, configures the codec with the output
 * surface and starts it. It creates no threads or loops and keeps the base no-op post, so polling
 * buffers is left to whoever holds getCodec().
 */
package app.codec;

import android.content.Context;
import android.media.MediaFormat;

import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;

import java.io.IOException;

@Deprecated
public class SyncDecoder extends BaseCodec {
    public SyncDecoder(Context context) {
        super(context);
    }

    @Override
    public void stop2() {
        // Nothing
    }

    @Override
    public void onReset() {
        releaseCodec();
    }

    @Override
    public void prepare(MediaFormat format) throws IOException {
        this.inputFormat = format;
        String mime = this.inputFormat.getString(MediaFormat.KEY_MIME);
        initCodec(inputFormat);
    }

    @Override
    public void start() throws MediaCodecConfigException {
        try {
            applySizeHints();
            mediaCodec.configure(inputFormat, outputSurface, null, 0);
            mediaCodec.start();
        } catch (Exception e) {
            throw new MediaCodecConfigException(e.toString());
        }
    }
}
