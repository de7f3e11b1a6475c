/*
 * Decodes video into an external OES texture and exposes it as one reused ImageFrame. The
 * SurfaceTexture is created in the constructor, gets a GL texture in onPrepare and loses it in
 * onStop. Its frame-available callback releases framePacer. After releasing each output buffer,
 * renderFrame waits on that pacer with a timeout, so output is paced by frames arriving on the
 * texture. Messages from the pooled handler thread reach handleDecodeMessage through FrameHandler.
 */
package decode;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Message;

import frame.buffer.Frame;
import frame.buffer.ImageFrame;
import handler.FrameRenderer;
import handler.HandlerThreadPool;
import app.sync.TimedSemaphore;
import media.buffer.OutputBuffer;
import pipeline.Stage;

import java.lang.ref.WeakReference;

public final class MediaCodecDecoder extends BaseVideoDecoder {

    /**
     * Cleared by the first frame-available callback and never set back here, so every later
     * callback releases framePacer.
     */
    public volatile boolean frameReady = true;
    /**
     * The single frame handed out by decodeFrame; it starts at 1x1 and renderFrame overwrites its
     * size, timestamp, rotation and texture on each call.
     */
    public final ImageFrame renderer2;
    /**
     * Starts with zero permits, so throttle blocks until a frame arrives, onStart releases a
     * permit, or the timeout runs out.
     */
    public final TimedSemaphore framePacer;

    public MediaCodecDecoder(Context context) {
        super(context);
        renderer2 = new ImageFrame(1, 1, ImageFrame.FORMAT_TEXTURE_OES);
        framePacer = new TimedSemaphore(0);
        stage = Stage.create("Decode-MediaCodec");
        stage.setOwner(this);
        // Runs last, after framePacer exists, because the listener it installs releases
        // framePacer.
        initSurfaceTexture();
    }

    @Override
    public void setLooping(boolean looping) {
        super.setLooping(looping);
        stage.setTag(looping ? "T-同步" : "T-异步");
    }

    @Override
    public void initDecodeThread() {
        String name = "Decode-MediaCodec-" + hashCode();
        // The hashCode suffix gives each decoder its own thread name in the pool.
        renderer = HandlerThreadPool.getInstance().obtain(name);
        // The callback holds the decoder only weakly, so the pooled thread does not keep it
        // reachable.
        renderer.setMessageCallback(new FrameHandler(new WeakReference<>(this)));
    }

    @Override
    public void renderFrame(OutputBuffer outBuf, boolean await) {
        // The buffer is released before the wait, so it is given back even when the wait times
        // out.
        outBuf.release(true);
        if (status == 1) {
            // Only in status 1 does this wait for a frame-available permit: at most 250 ms when
            // looping, 40 ms otherwise. A timeout simply continues.
            throttle(looping ? 250L : 40L);
        }

        renderer2.setSize(videoInfo.width, videoInfo.height);
        renderer2.setTimestamp(outBuf.getPts());
        renderer2.setRotation(videoInfo.rotation);
        renderer2.setTextureId(surfaceWrapper.getTextureId());
        renderer2.setEnabled(true);
        // With await false the frame is still updated and enabled but not passed to handleOutput.
        if (await) {
            handleOutput(renderer2);
        }
    }

    @Override
    public void onStart() {
        // Releasing a permit first lets a throttle that is already waiting return at once.
        releasePacer();
        releaseSurfaceHolder();
        super.onStart();
    }

    @Override
    public ImageFrame decodeFrame() {
        return renderer2;
    }

    @Override
    public long getLastPts() {
        Frame frame = renderer2;
        if (null != frame && frame.isEnabled()) {
            return frame.getTimestamp();
        }
        // -100 marks that no enabled frame exists, for example before the first render or after
        // onStop.
        return -100L;
    }

    public final void setFrameListener() {
        // Returns early so repeated calls keep the listener already installed.
        if (surfaceWrapper.hasFrameListener()) {
            return;
        }

        surfaceWrapper.setFrameListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // the first available frame does not release the pacer
                if (!frameReady) {
                    releasePacer();
                }
                frameReady = false;
            }
        });
    }

    public final void initSurfaceTexture() {
        if (null == frameRenderer) {
            frameRenderer = new SurfaceTexture(0);
            // Detached right after creation, so no GL context holds it until onPrepare attaches
            // it.
            frameRenderer.detachFromGLContext();
        }
        surfaceWrapper = new SurfaceTextureWrapper();
        surfaceWrapper.setSurfaceTexture(frameRenderer);
        setFrameListener();
    }

    @Override
    public void onPrepare() {
        // A texture is made only while textureId is 0, so a second onPrepare keeps the first
        // texture.
        if (surfaceWrapper != null && surfaceWrapper.textureId == 0) {
            surfaceWrapper.genTexture();
            surfaceWrapper.attachToGlContext();
            renderer2.setTextureId(surfaceWrapper.getTextureId());
        }
    }

    @Override
    public void onStop() {
        if (surfaceWrapper != null && surfaceWrapper.textureId != 0) {
            surfaceWrapper.detachFromGlContext();
            surfaceWrapper.releaseTexture();

            // Clearing the id and disabling the frame makes getLastPts return -100 until the next
            // render.
            renderer2.setTextureId(0);
            renderer2.setEnabled(false);
        }
    }

    @Override
    public void onRelease() {
        if (surfaceWrapper != null) {
            surfaceWrapper.updateTexImage();
        }
    }

    public final void releasePacer() {
        if (framePacer != null) {
            framePacer.release();
        }
    }

    public final void throttle(long timeout) {
        if (framePacer != null) {
            framePacer.acquire(timeout);
        }
    }

    public final void releaseSurfaceHolder() {
        if (surfaceWrapper != null) {
            surfaceWrapper.releaseSurfaceTexture();
        }
    }

    /**
     * Forwards handler-thread messages to the decoder only while the weak reference still
     * resolves.
     */
    public static final class FrameHandler implements FrameRenderer.MessageCallback {

        public WeakReference<MediaCodecDecoder> owner;

        public FrameHandler(WeakReference<MediaCodecDecoder> owner) {
            this.owner = owner;
        }

        @Override
        public void onMessage(Message message) {
            if (message == null) {
                return;
            }

            // Null once the decoder has been collected; the message is then dropped.
            MediaCodecDecoder decoder = owner.get();
            if (decoder != null) {
                decoder.handleDecodeMessage(message);
            }
        }
    }
}
