/*
 * Runs a throwaway encode to learn the output MediaFormat an encoder produces for the given
 * parameters. The encoder's input surface gets a GL context, and one frame is drawn and swapped
 * into it. The caller then blocks on a shared lock until the track-info or error listener fires or
 * 1000 ms pass. The one-element arrays let the lambdas hand results to the waiting thread, and the
 * lock orders those writes against the wait. The drawer, encoder and GL context are always
 * released, and null comes back on error, timeout or interrupt.
 */
package codec.format;

import android.content.Context;
import android.media.MediaFormat;
import android.opengl.EGL14;

import com.cydelor.codecsdk.base.param.EncodeParam;

import gl.drawer.OverlayDrawer;

import egl.GlContext;

import encoder.VideoEncoder;

import gl.texture.GlTexture;

/**
 * 通过编码器获取视频的 MediaFormat
 */
public final class VideoFormatProbe {

    public static MediaFormat probeVideoFormat(Context context, EncodeParam encodeParam) {
        byte[] lock = new byte[1];
        final MediaFormat[] format = new MediaFormat[1];
        final boolean[] failed = new boolean[1];

        // If this fires before the caller reaches the wait, format is already set, so the loop
        // condition ends the wait at once.
        VideoEncoder.TrackInfoListener infoListener = (codec, info) -> {
            synchronized (lock) {
                format[0] = info.mMediaFormat;
                lock.notifyAll();
            }
        };

        // Ends the wait early instead of running out the full second; format stays null, so the
        // probe returns null.
        VideoEncoder.ErrorListener errorListener = (codec, error) -> {
            synchronized (lock) {
                failed[0] = true;
                lock.notifyAll();
            }
        };

        // 初始化编码器
        VideoEncoder videoEncoder = VideoEncoder.create(context);
        videoEncoder.setTrackInfoListener(infoListener);
        videoEncoder.setErrorListener(errorListener);
        videoEncoder.init(encodeParam);

        // 初始化环境
        GlContext glContext = GlContext.create(2);
        glContext.initialize(EGL14.eglGetCurrentContext());
        // The window surface wraps the encoder's input surface, so whatever is drawn here becomes
        // encoder input.
        glContext.createSurface(0, 0, videoEncoder.getInputSurface());
        glContext.makeCurrent();

        OverlayDrawer layerDrawer = new OverlayDrawer();
        layerDrawer.init();
        layerDrawer.setTexture(new GlTexture(1, false));
        layerDrawer.draw();
        // Swapping submits the drawn frame to the encoder, giving it something to encode before
        // the wait starts.
        glContext.swapBuffers();

        // 等待编码器回调输出格式，最多等待 1 秒
        synchronized (lock) {
            try {
                // Waits until a format or an error has been reported, for at most 1000 ms in total.
                long deadline = System.nanoTime() / 1000000L + 1000L;
                long remaining = 1000L;
                // Example: if a wakeup comes after 300 ms with nothing reported, remaining becomes
                // about 700 and the loop waits again. The check remaining > 0 matters because
                // wait(0) would block with no limit.
                while (format[0] == null && !failed[0] && remaining > 0) {
                    lock.wait(remaining);
                    remaining = deadline - System.nanoTime() / 1000000L;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        layerDrawer.release();
        videoEncoder.release();
        glContext.destroy();
        return format[0];
    }
}
