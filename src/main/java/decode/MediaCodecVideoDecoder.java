/*
 * Turns decoded MediaCodec images into BGR pixel data held in two ImageFrame buffers that take
 * turns. activeBufferIndex picks the buffer to write next, and the other one is the ready frame
 * that decodeFrame and getLastPts read. renderFrame fills the writable buffer, swaps only when
 * conversion succeeded, and releases the codec output either way. The buffers are allocated right
 * after open, once the video size is known.
 */
package decode;

import android.content.Context;
import android.media.Image;
import android.net.Uri;

import frame.buffer.Frame;
import frame.buffer.ImageFrame;
import app.log2.Logger;
import media.ImageUtil;
import media.buffer.OutputBuffer;
import pipeline.Stage;

public final class MediaCodecVideoDecoder extends BaseVideoDecoder {

    public final ImageFrame[] frameBuffers = new ImageFrame[2];
    /**
     * Index of the buffer written next; 1 - activeBufferIndex is the ready one.
     */
    public volatile int activeBufferIndex = 0;

    public MediaCodecVideoDecoder(Context context) {
        super(context);
        stage = Stage.create("Decode-MediaCodec");
        stage.setOwner(this);
    }

    @Override
    public void open(Uri uri) {
        super.open(uri);
        allocateBuffers();
    }

    @Override
    public void setLooping(boolean looping) {
        super.setLooping(looping);
        stage.setTag(this.looping ? "B-同步" : "B-异步");
    }

    @Override
    public void renderFrame(OutputBuffer frame, boolean callListener) {
        ImageFrame writeBuffer = getWritableBuffer();
        if (writeBuffer == null) return;
        boolean valid = convertFrameToBuffer(writeBuffer, frame);
        // A failed conversion leaves the previous ready frame in place.
        if (valid) swapBuffers();
        frame.release(true);
        if (valid && callListener) {
            handleOutput(getReadyBuffer());
        }
    }

    public final ImageFrame getWritableBuffer() {
        boolean valid = frameBuffers != null;
        valid &= frameBuffers.length == 2;
        if (valid) {
            return frameBuffers[activeBufferIndex];
        }
        return null;
    }

    @Override
    public ImageFrame decodeFrame() {
        return getReadyBuffer();
    }

    public final ImageFrame getReadyBuffer() {
        boolean valid = frameBuffers != null;
        valid &= frameBuffers.length == 2;
        if (valid) {
            return frameBuffers[1 - activeBufferIndex];
        }
        return null;
    }

    @Override
    public long getLastPts() {
        Frame ready = getReadyBuffer();
        if (ready != null && ready.isEnabled()) {
            return ready.getTimestamp();
        }
        // -100 signals that no frame is ready, and the base class checks for this value.
        return -100;
    }

    public final void allocateBuffers() {
        // Sizes are rounded down to multiples of 4; for example, 1922x1082 becomes 1920x1080.
        int width = videoInfo.width / 4 * 4;
        int height = videoInfo.height / 4 * 4;

        frameBuffers[0] = new ImageFrame(width, height, ImageFrame.FORMAT_YUV420);
        frameBuffers[1] = new ImageFrame(width, height, ImageFrame.FORMAT_YUV420);
    }

    public final void swapBuffers() {
        activeBufferIndex = 1 - activeBufferIndex;
    }

    // converts the decoded YUV image into the buffer's pixel data
    public final boolean convertFrameToBuffer(ImageFrame buffer, OutputBuffer src) {
        Image image = src.getOutputImage();
        if (image != null) {
            int width = image.getCropRect().width();
            int height = image.getCropRect().height();
            // The target size is the crop rectangle capped by the video size and rounded down to
            // 4. The converter gets both the source size and the target size.
            int toWidth = Math.min(width, videoInfo.width) / 4 * 4;
            int toHeight = Math.min(height, videoInfo.height) / 4 * 4;
            buffer.setSize(toWidth, toHeight);
            buffer.setRotation(videoInfo.rotation);
            buffer.setTimestamp(src.getPts());
            long start = System.currentTimeMillis();
            byte[] nv21 = ImageUtil.imageToNv21(image);
            byte[] bgr = ImageUtil.nv21ToBgr(nv21,
                    width, height, toWidth, toHeight);
            Logger.info("VideoDecoderMCB", "image to nv21, cost time:" + (System.currentTimeMillis() - start));
            buffer.setPixels(bgr);
            buffer.setEnabled(true);
            buffer.setDisplayRotation(0);
            // The image is closed only after conversion. A null image returns false without
            // touching the buffer.
            image.close();
            return true;
        }
        return false;
    }

}
