/*
 * Builds codec components for a numeric mode in one of two ways. Most methods resolve a factory
 * class name with getFactoryClassName, call its matching static factory method through
 * CodecLoader.invoke, and cast the result. The others return an Auto wrapper that takes the mode
 * and creates and switches its inner implementation itself. Audio decoders, video decoders and
 * video encoders made directly are also registered as listeners with the CodecManager singleton.
 * An unsupported mode yields an empty class name, so the reflective methods return null instead of
 * throwing.
 */
package app.codec2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import decoder.AudioDecoder;
import media.codec.AudioDecoder2;
import media.codec.AudioEncoder;
import media.codec.AudioPlayer;
import media.codec.AudioRender;
import media.codec.BaseLayer;
import media.codec.BaseMediaProcessor;
import media.codec.MediaDecoder;
import media.codec.MediaSource;
import media.codec.VideoDecoder2;
import media.codec.VideoEncoder;
import media.codec.VideoFrameExtractor;
import codec.pool.CodecManager;
import media.CodecLoader;

/**
 * Description: Codec组件工厂类,
 */
public final class CodecFactory {

    /**
     * Returns null when the mode has no factory class or the invoke returns null, and registers
     * with CodecManager only when a decoder was made. A result of another type fails at the cast
     * with ClassCastException.
     */
    public static AudioDecoder createAudioDecoder(Context context, int mode) {
        AudioDecoder decoder = null;
        String factoryClassName = getFactoryClassName(mode);
        if (!TextUtils.isEmpty(factoryClassName)) {
            decoder = (AudioDecoder) CodecLoader.invoke(factoryClassName, "createAudioDecoder", new Class[]{Context.class}, new Object[]{context});
        }
        if (decoder != null) {
            CodecManager.getInstance().registerListener(decoder);
        }
        return decoder;
    }

    /**
     * Same reflective lookup as createAudioDecoder, but the encoder is not registered with
     * CodecManager.
     */
    public static AudioEncoder createAudioEncoder(Context context, int mode) {
        AudioEncoder encoder = null;
        String factoryClassName = getFactoryClassName(mode);
        if (!TextUtils.isEmpty(factoryClassName)) {
            encoder = (AudioEncoder) CodecLoader.invoke(factoryClassName, "createAudioEncoder", new Class[]{Context.class}, new Object[]{context});
        }
        return encoder;
    }

    /**
     * Fixes the mode at 2, the mode getFactoryClassName maps to the class in the ffmpeg package.
     */
    public static AudioDecoder2 createDefaultEncoder(Context context) {
        return createEncoder(context, 2);
    }

    /**
     * Always returns a new wrapper object and never null, whatever the mode; an unsupported mode
     * only shows later, inside the wrapper.
     */
    public static AudioDecoder2 createEncoder(Context context, int mode) {
        return new AudioDecoder2Auto(context, mode);
    }

    public static AudioPlayer createPlayer(Context context, int mode) {
        return new AudioPlayerAuto(context, mode);
    }

    public static AudioRender createAudioRender(Context context, int mode) {
        AudioRender render = null;
        String factoryClassName = getFactoryClassName(mode);
        if (!TextUtils.isEmpty(factoryClassName)) {
            render = (AudioRender) CodecLoader.invoke(factoryClassName, "createAudioRender", new Class[]{Context.class}, new Object[]{context});
        }
        return render;
    }

    public static BaseLayer createEncodeController(Context context, int mode) {
        BaseLayer controller = null;
        String factoryClassName = getFactoryClassName(mode);
        if (!TextUtils.isEmpty(factoryClassName)) {
            controller = (BaseLayer) CodecLoader.invoke(factoryClassName, "createEncodeController", new Class[]{Context.class}, new Object[]{context});
        }
        return controller;
    }

    public static BaseLayer createAutoEncodeController(Context context, int mode) {
        return new EncodeControllerAuto(context, mode);
    }

    /**
     * Takes no mode and always asks the mode 2 factory.
     */
    public static MediaDecoder createMediaDemuxer(Context context) {
        MediaDecoder demuxer = null;
        String factoryClassName = getFactoryClassName(2);
        if (!TextUtils.isEmpty(factoryClassName)) {
            demuxer = (MediaDecoder) CodecLoader.invoke(factoryClassName, "createMediaDemuxer", new Class[]{Context.class}, new Object[]{context});
        }
        return demuxer;
    }

    /**
     * Below API 18 the mode is forced to 2, as the inline note says: on SDK 17 a call with mode 1
     * resolves the mode 2 class, while on SDK 18 or later the given mode is used unchanged.
     */
    public static BaseMediaProcessor createMediaMuxer(Context context, int mode) {
        //API 18以下固定使用FFmpeg实现
        int compatMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? 2 : mode;
        BaseMediaProcessor processor = null;
        String factoryClassName = getFactoryClassName(compatMode);
        if (!TextUtils.isEmpty(factoryClassName)) {
            processor = (BaseMediaProcessor) CodecLoader.invoke(factoryClassName, "createMediaMuxer", new Class[]{Context.class}, new Object[]{context});
        }
        return processor;
    }

    public static MediaSource createMediaTranscoder(Context context, int mode) {
        return new MediaTranscoderAuto(context, mode);
    }

    /**
     * The parameter types Context and int must match the target method's signature for reflection
     * to find it; maxThreads is passed as its second argument.
     */
    public static VideoDecoder2 createVideoDecoder(Context context, int mode, int maxThreads) {
        VideoDecoder2 decoder = null;
        String factoryClassName = getFactoryClassName(mode);
        if (!TextUtils.isEmpty(factoryClassName)) {
            decoder = (VideoDecoder2) CodecLoader.invoke(factoryClassName, "createVideoDecoder", new Class[]{Context.class, int.class}, new Object[]{context, maxThreads});
        }
        if (decoder != null) {
            CodecManager.getInstance().registerListener(decoder);
        }
        return decoder;
    }

    /**
     * Takes no mode, so the wrapper's one-argument constructor picks it.
     */
    public static VideoDecoder2 createAutoVideoDecoder(Context context) {
        return new VideoDecoderAuto(context);
    }

    public static VideoDecoder2 createAutoVideoDecoder(Context context, int mode) {
        return new VideoDecoderAuto(context, mode);
    }

    public static VideoEncoder createVideoEncoder(Context context, int mode) {
        VideoEncoder encoder = null;
        String factoryClassName = getFactoryClassName(mode);
        if (!TextUtils.isEmpty(factoryClassName)) {
            encoder = (VideoEncoder) CodecLoader.invoke(factoryClassName, "createVideoEncoder", new Class[]{Context.class}, new Object[]{context});
        }
        if (encoder != null) {
            CodecManager.getInstance().registerListener(encoder);
        }
        return encoder;
    }

    public static VideoFrameExtractor createVideoRecorder(Context context, int mode) {
        return new VideoFrameReaderAuto(context, mode);
    }

    /**
     * Default recorder with mode 2; render is passed through unchanged.
     */
    public static VideoFrameExtractor createDefaultVideoRecorder(Context context, int render) {
        return createVideoRecorder(context, 2, render);
    }

    public static VideoFrameExtractor createVideoRecorder(Context context, int mode, int render) {
        return new VideoFrameReaderAuto(context, mode, render);
    }

    /**
     * 获取对应模式的工厂实现类名，不支持的模式返回空串
     */
    public static String getFactoryClassName(int mode) {
        // Modes 1 and 3 resolve to the same mediacodec factory class and mode 2 to the ffmpeg one.
        // Any other value, for example 0 or 4, leaves the empty string, which every caller checks
        // with TextUtils.isEmpty.
        String factoryClassName = "";
        switch (mode) {
            case 1:
            case 3:
                factoryClassName = "com.cydelor.codecsdk.mediacodec.CodecFactoryMC";
                break;
            case 2:
                factoryClassName = "com.cydelor.codecsdk.ffmpeg.CodecFactoryFF";
                break;
            default:
                break;
        }
        return factoryClassName;
    }
}
