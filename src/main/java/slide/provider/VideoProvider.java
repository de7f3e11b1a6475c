/*
 * Supplies decoded video frames to the slide player through the single VideoDecoder2 held in
 * decoder. initDecoder must be called first; until then, and after release, every query returns 0
 * or null and the control calls do nothing. The GL hooks and decodeVideo forward to the decoder's
 * lifecycle and seek methods, and frame data is read back either as a texture id or as NV21 bytes.
 */
package slide.provider;

import android.content.Context;
import android.net.Uri;

import com.cydelor.slideplayersdk.provider.ISPVideoProvider;

import app.codec2.CodecFactory;
import app.util4.AssetUtil;
import codec.listener.DecodeListenerAdapter;
import errors.DecodeError2;
import app.log2.Logger;
import media.codec.VideoDecoder2;

@Deprecated
public class VideoProvider implements ISPVideoProvider {

    public final Context appContext;
    public final boolean hardwareDecode;
    public VideoDecoder2 decoder;

    public VideoProvider(Context context, boolean hardware) {
        this.appContext = context.getApplicationContext();
        this.hardwareDecode = hardware;
    }

    @Override
    public int getPixelFormat() {
        if (decoder != null) {
            // Maps the decoder's frame format codes to the pixel format codes this interface
            // returns; any other code, or no decoder, gives 0.
            if (decoder.getFrameFormat() == 1) {
                return 6;
            } else if (decoder.getFrameFormat() == 2) {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public void initDecoder(String path) {
        // Any previous decoder is released before a new one is built, so only one is held at a
        // time.
        release();
        VideoDecoder2 d = CodecFactory.createAutoVideoDecoder(appContext);
        // Looping is on exactly when the provider was built with the hardware flag.
        d.setLooping(hardwareDecode);
        // Both this error listener and the decode callback below only log a fixed message; no
        // state is reset on error.
        d.setDecodeListener(new VideoDecoder2.DecodeErrorListener() {
            @Override
            public void onError(VideoDecoder2 decoder, DecodeError2 error) {
                Logger.error("SPVideoProvider", "SPVideoProvider error");
            }
        });

        DecodeListenerAdapter decodeListener = new DecodeListenerAdapter() {
            @Override
            public void onDecodeError(VideoDecoder2 decoder, DecodeError2 error) {
                Logger.error("SPVideoProvider", "SPVideoProvider error");
            }
        };
        d.setDecodeCallback(decodeListener);
        // The path is resolved through AssetUtil before being parsed into the Uri the decoder
        // opens.
        d.open(Uri.parse(AssetUtil.getAssetPath(appContext, path)));
        decoder = d;
    }

    @Override
    public void initGL() {
        if (decoder != null) {
            decoder.onPrepare();
        }
    }

    @Override
    public void unInitGL() {
        if (decoder != null) {
            decoder.onStop();
        }
    }

    @Override
    public long getVideoDuration() {
        if (decoder != null) {
            return decoder.getVideoInfo().duration;
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (decoder != null) {
            return decoder.getVideoInfo().width;
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (decoder != null) {
            return decoder.getVideoInfo().height;
        }
        return 0;
    }

    @Override
    public int getTexId() {
        // decodeFrame is called twice, once for the null check and once for the read.
        if (decoder != null && decoder.decodeFrame() != null) {
            return decoder.decodeFrame().getTextureId();
        }
        return 0;
    }

    @Override
    public byte[] getNV21() {
        if (decoder != null && decoder.decodeFrame() != null) {
            return decoder.decodeFrame().getNv21();
        }
        return null;
    }

    @Override
    public void decodeVideo(long timestamp) {
        if (decoder != null) {
            decoder.seek(timestamp);
        }
    }

    @Override
    public void release() {
        if (decoder != null) {
            decoder.onStart();
            // Clearing the reference makes every getter fall back to its default.
            decoder = null;
        }
    }
}
