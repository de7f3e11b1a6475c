// Stand-in for the MediaCodec SDK's codec factory (modes 1 and 3), loaded by name by CodecFactory: hands out the project's MediaCodec-path classes.
package com.cydelor.codecsdk.mediacodec;

import android.content.Context;

public final class CodecFactoryMC {

    static Object make(String className, Context context) {
        try {
            return Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object createAudioDecoder(Context context) {
        return make("decoder.AudioDecoder", context);
    }

    /** MediaCodec video decoding, as decode.BaseVideoDecoder.createDecoder picks it. */
    public static Object createVideoDecoder(Context context, int maxThreads) {
        try {
            return Class.forName("decode.BaseVideoDecoder").getMethod("createDecoder", Context.class, int.class)
                    .invoke(null, context, 0);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object createEncodeController(Context context) {
        return make("codec.encode.DefaultEncoder", context);
    }

    public static Object createAudioEncoder(Context context) {
        return make("app.audio3.AudioEncoder", context);
    }

    public static Object createAudioRender(Context context) {
        return make("audio.render.AudioTrackRenderer", context);
    }

    private CodecFactoryMC() {
    }
}
