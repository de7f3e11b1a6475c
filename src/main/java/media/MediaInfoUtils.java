/*
 * Fills VideoInfo and AudioInfo beans from a local media Uri with MediaMetadataRetriever, parsing
 * each non-empty key into its field. For video, frameRate starts at 30. A positive capture frame
 * rate replaces it, or else, when resolve is true, queryFrameRate does, which reflectively calls
 * NativeMediaEditor on the path from UriUtils. Each retriever is released in a finally block
 * through releaseQuietly. A parse or data-source exception is printed and leaves whatever fields
 * were already set.
 */
package media;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.nativecodec.NativeMediaEditor;
import app.log2.Logger;

import java.lang.reflect.Method;

public final class MediaInfoUtils {
    /**
     * Same as loadVideoMetadata with resolve set to true, so a missing capture frame rate triggers
     * the native frame-rate lookup.
     */
    public static void loadVideoInfo(Context context, Uri uri, VideoInfo item) {
        loadVideoMetadata(context, uri, item, true);
    }

    /**
     * 加载视频元数据
     *
     * @param context 上下文
     * @param uri     视频Uri
     * @param item    待填充的视频信息
     * @param resolve 是否需要查询帧率（内部解析视频真实帧率）
     */
    public static void loadVideoMetadata(Context context, Uri uri, VideoInfo item, boolean resolve) {
        if (uri == null || item == null) {
            return;
        }
        // Set before the http check, so remote Uris return with only this default changed and all
        // other fields untouched.
        item.frameRate = 30f;
        // Matches "http" anywhere in the Uri string, not only in the scheme.
        if (uri.toString().contains("http")) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(width)) {
                item.width = Integer.parseInt(width);
            }
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(height)) {
                item.height = Integer.parseInt(height);
            }
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(rotation)) {
                item.rotation = Integer.parseInt(rotation);
            }
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (!TextUtils.isEmpty(bitrate)) {
                item.bitrate = Integer.parseInt(bitrate);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                item.duration = Long.parseLong(duration);
            }
            // Paths ending in .aac, .mp3 or .m4a skip all frame-rate logic and keep the 30
            // default.
            if (!isAudioFile(uri)) {
                boolean hasCaptureFrameRate = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String framerate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                    if (!TextUtils.isEmpty(framerate)) {
                        float fps = Float.parseFloat(framerate);
                        // Only a positive capture rate counts; zero or a negative value falls
                        // through to the native lookup when resolve is true.
                        if (fps != 0 && fps > 0) {
                            item.frameRate = fps;
                            hasCaptureFrameRate = true;
                        }
                    }
                }
                if (resolve && !hasCaptureFrameRate) {
                    item.frameRate = queryFrameRate(UriUtils.getPath(context, uri));
                }
            }
            // queryFrameRate passes on whatever the native call returns, so a zero or negative
            // result is reset to 30 here.
            if (item.frameRate <= 0) {
                item.frameRate = 30f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseQuietly(retriever);
        }
    }

    public static boolean isAudioFile(Uri uri) {
        // Decides by the lower-cased path extension only, not by the media content.
        return uri.getPath().toLowerCase().endsWith(".aac") || uri.getPath().toLowerCase().endsWith(".mp3") || uri.getPath().toLowerCase().endsWith(".m4a");
    }


    // 通过反射调用 NativeMediaEditor 获取帧率，失败时返回 30
    public static float queryFrameRate(String videoPath) {
        float frameRate = 30f;
        try {
            // initFFMpeg runs before getVideoFPS on every call; both are invoked as static
            // methods, and the (float) cast unboxes the Object that invoke returns.
            NativeMediaEditor.class.getDeclaredMethod("initFFMpeg").invoke(NativeMediaEditor.class);
            Method method = NativeMediaEditor.class.getDeclaredMethod("getVideoFPS", String.class);
            frameRate = (float) method.invoke(NativeMediaEditor.class, videoPath);
        } catch (Exception e) {
            Logger.e("VideoInfoUtil", "反射出错: " + e.toString());
        }
        return frameRate;
    }

    /**
     * Unlike loadVideoMetadata, also needs a non-null context, has no http check and sets only
     * bitrate and duration.
     */
    public static void loadAudioMetadata(Context context, Uri uri, AudioInfo item) {
        if (uri == null || context == null || item == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (!TextUtils.isEmpty(bitrate)) {
                item.bitrate = Integer.parseInt(bitrate);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                item.duration = Long.parseLong(duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseQuietly(retriever);
        }
    }

    /**
     * Swallows any exception from release so that cleanup in the finally blocks cannot replace the
     * caller's normal return.
     */
    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // nothing left to free
        }
    }
}
