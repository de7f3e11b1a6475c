/*
 * Builds Glide request options that pick a single video frame by its time position.
 */
package glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;

/**
 * 加载视频帧的参数
 *
 */
public class VideoFrameOptions {
    public static RequestOptions frameOptions(long frame, int repeat) {
        // RESOURCE caches the decoded frame on disk, so later loads of the same frame skip
        // decoding the video.
        return RequestOptions.frameOf(frame).set(VideoDecoder.FRAME_OPTION, 3)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }
}
