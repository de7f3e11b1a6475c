package video.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Helpers for recognizing video file paths.
 */
public class VideoPathUtil {

    private static final String CACHE_DIR = File.separator + "video_thumb" + File.separator;

    /**
     * 判断是否为 mp4 文件
     *
     * @param path 视频地址
     * @return 返回结果
     */
    public static boolean isMp4File(String path) {
        // Whitespace and case are ignored, so " A.MP4 " matches.
        return !TextUtils.isEmpty(path) && path.trim().toLowerCase().endsWith(".mp4");
    }
}
