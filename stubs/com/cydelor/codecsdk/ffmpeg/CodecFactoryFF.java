// Stand-in for the FFmpeg SDK's codec factory (mode 2), loaded by name by CodecFactory: hands out the project's FFmpeg-path classes over the native codec stand-ins.
package com.cydelor.codecsdk.ffmpeg;

import android.content.Context;

public final class CodecFactoryFF {

    /** A new instance of the named project class built with its (Context) constructor; null if it is absent. */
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

    public static Object createVideoDecoder(Context context, int maxThreads) {
        return make("decoder.VideoDecoder", context);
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

    public static Object createMediaDemuxer(Context context) {
        return new FFMediaDemuxer();
    }

    private CodecFactoryFF() {
    }
}
