/*
 * Reads a video's rotation, width, height and duration with MediaMetadataRetriever, from either an
 * asset or an absolute file path. openRetriever picks the source by the leading "/", and returns
 * null on any failure after releasing the retriever. readVideoInfo turns that null into an
 * all-zero VideoInfo and releases the retriever once the four keys are read. getVideoSize chains
 * readVideoInfo and getRotatedSize to give display dimensions.
 */
package video.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoInfo;

import java.io.File;

/**
 * 获取视频信息
 */
public final class VideoMetadataUtil {

    /**
     * The caller owns a non-null result and must release it. A null path throws inside the try and
     * so also yields null.
     */
    public static MediaMetadataRetriever openRetriever(Context context, String path) throws IllegalArgumentException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (!path.startsWith("/")) {
                // openFd only works for assets stored uncompressed; otherwise it throws and null
                // is returned.
                AssetFileDescriptor fd = context.getAssets().openFd(path);
                try {
                    // Offset and length are needed because the asset descriptor points into the
                    // whole APK, not a standalone file. The finally closes it whether or not
                    // setDataSource succeeds.
                    retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else {
                retriever.setDataSource(context, Uri.fromFile(new File(path)));
            }
            return retriever;
        } catch (Exception e) {
            e.printStackTrace();
            releaseQuietly(retriever);
            return null;
        }
    }

    /**
     * 读取视频信息
     *
     * @param context 上下文
     * @param path    视频路径
     * @return 视频信息, 读取失败则返回长宽均为0
     */
    public static VideoInfo readVideoInfo(Context context, String path) {
        MediaMetadataRetriever retriever = openRetriever(context, path);
        if (retriever == null) {
            return new VideoInfo(0, 0, 0, 0);
        }

        // A key the retriever does not report leaves its value at 0.
        int rotation = 0, width = 0, height = 0, duration = 0;
        String str = null;

        str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (!TextUtils.isEmpty(str)) {
            rotation = Integer.parseInt(str);
        }
        str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        if (!TextUtils.isEmpty(str)) {
            width = Integer.parseInt(str);
        }
        str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (!TextUtils.isEmpty(str)) {
            height = Integer.parseInt(str);
        }
        // Duration is in milliseconds.
        str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (!TextUtils.isEmpty(str)) {
            duration = Integer.parseInt(str);
        }
        releaseQuietly(retriever);
        return new VideoInfo(width, height, duration, rotation);
    }

    /**
     * 读取视频尺寸(已考虑旋转角度)
     *
     * @param context 上下文
     * @param path    视频地址
     * @return 返回视频尺寸
     */
    public static Point getVideoSize(Context context, String path) {
        VideoInfo info = readVideoInfo(context, path);
        return getRotatedSize(info);
    }

    /**
     * 获取经过旋转的视频尺寸
     *
     * @param info 视频信息
     * @return 返回旋转后的视频尺寸
     */
    public static Point getRotatedSize(VideoInfo info) {
        int w = info.width;
        int h = info.height;
        // Example: 1920x1080 with rotation 90 becomes 1080x1920, while 180 keeps 1920x1080. A
        // rotation of -90 also swaps, since -90 % 180 is -90.
        if (info.rotation % 180 != 0) {
            int t = w;
            w = h;
            h = t;
        }
        return new Point(w, h);
    }

    /**
     * Exceptions from release are printed and swallowed, so cleanup never replaces the value being
     * returned.
     */
    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
