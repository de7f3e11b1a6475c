/*
 * Defines the relative folder names the app stores files under, plus helpers that resolve the work
 * folder, cut file names out of paths and make time-based names. Top-level folders are built on
 * ROOT_DIR and resource folders on ASSET_DIR below it. None of these strings is absolute until it
 * is joined to a base, as ensureWorkDir does with the DCIM app folder. getFileName and
 * getFileBaseName work on '/'-separated strings only and do not touch the file system.
 */
package app.util2;

import java.io.File;

import config.DCIMUtil;
import app.log.LogDispatcher;

/**
 * 文件名称的工具类
 */

public class FileNameUtil {
    public static final String TAG = "ic.v";
    /**
     * ROOT_DIR and WORK_DIR hold the same string ending in a separator, so appending a name
     * directly gives, for example, "SoldaZa/Record" where the separator is '/'.
     */
    public static final String ROOT_DIR = "SoldaZa" + File.separator;
    public static final String WORK_DIR = "SoldaZa" + File.separator;   // 工作根目录
    public static final String RECORD_DIR = ROOT_DIR + "Record";
    public static final String AUDIO_DIR = ROOT_DIR + "AudioRecord";
    public static final String DOUYIN_RECORD_DIR = ROOT_DIR + "DouYinRecord";    // 抖音录制视频存储
    public static final String DOUYIN_CONVERT_DIR = ROOT_DIR + "DouYinConvert";    // 视频转换存储目录
    public static final String COVER_DIR = ROOT_DIR + "Cover";    // 封面图存储
    public static final String PARTICLE_DIR = ROOT_DIR + "Particle";    // 粒子文件存储
    public static final String LOG_DIR = ROOT_DIR + "Log";    // 日志文件目录
    public static final String WATER_MARK_DIR = ROOT_DIR + "WaterMark";    // 水印存储目录
    public static final String PIP_DIR = ROOT_DIR + "PicInPic";    // 画中画目录
    public static final String COMPILE_DIR = ROOT_DIR + "Compile";    // 视频编译输出目录
    public static final String CAPTURE_SCENE = ROOT_DIR + "CaptureScene";
    public static final String BOOMRANG_REVERSE_FILE = ROOT_DIR + "BoomRang";
    public static final String FLASH_EFFECT = ROOT_DIR + "FlashEffect"; // 闪光灯输出路径
    public static final String SUPER_ZOOM = ROOT_DIR + "SuperZoom"; // 超级缩放视频回放文件输出路径
    public static final String PHOTO_ALBUM_DIR = ROOT_DIR + "PhotoAlbum"; // 相册拼接

    /**
     * ASSET_DIR has no trailing separator, which is why every folder below it adds File.separator
     * itself.
     */
    public static final String ASSET_DIR = ROOT_DIR + "Asset";    // 存放资源文件的根目录
    public static final String EFFECT_FILTER_DIR = ASSET_DIR + File.separator + "Filter";
    public static final String THEME_RES_DIR = ASSET_DIR + File.separator + "Theme";
    public static final String CAPTION_RES_DIR = ASSET_DIR + File.separator + "Caption";
    public static final String ANIMATED_STICKER_DIR = ASSET_DIR + File.separator + "AnimatedSticker";
    public static final String EFFECT_TRANSITION_DIR = ASSET_DIR + File.separator + "Transition";
    public static final String FONT_DIR = ASSET_DIR + File.separator + "Font";
    public static final String CAPTURE_SCENE_DIR = ASSET_DIR + File.separator + "CaptureScene";
    public static final String ASSET_PARTICLE_DIR = ASSET_DIR + File.separator + "Particle";
    public static final String FACE_STICKER_DIR = ASSET_DIR + File.separator + "FaceSticker";
    public static final String CUSTOM_ANIMATED_STICKER = ASSET_DIR + File.separator + "CustomAnimatedSticker";// 自定义gif贴纸
    public static final String CARICATURE_DIR = ASSET_DIR + File.separator + "Face1Sticker";//漫画效果
    public static final String CURVE_DIR = ASSET_DIR + File.separator + "Meicam";
    public static final String ARSCENE_DIR = ASSET_DIR + File.separator + "ArScene";//ar
    public static final String GIFCONVERT_DIR = ASSET_DIR + File.separator + "GifConvert";//gif
    public static final String COMPOUND_CAPTION_DIR = ASSET_DIR + File.separator + "CompoundCaption";//复合字幕
    public static final String PHOTO_ALBUM_RES_DIR = ASSET_DIR + File.separator + "PhotoAlbum";//拼图资源
    public static final String MIMO_DIR = ASSET_DIR + File.separator + "mimo";
    public static final String CAPTION_RICH_DIR = ASSET_DIR + File.separator + "CaptionRichWord";//富文本

    public static final String TEXT_ANIMATION_DIR = ASSET_DIR + File.separator + "CaptionAnimation";//文字动画
    public static final String CAPTION_IN_ANIMATION_DIR = ASSET_DIR + File.separator + "CaptionInAnimation";//文字入场动画
    public static final String CAPTION_OUT_ANIMATION_DIR = ASSET_DIR + File.separator + "CaptionOutAnimation";//文字出场动画

    public static final String CAPTION_BUBBLE_DIR = ASSET_DIR + File.separator + "CaptionBubble";  // 气泡文字就是字幕
    public static final String CAPTION_IN_ANIM_DIR = ASSET_DIR + File.separator + "Animation/In";       // 入场动画文本
    public static final String CAPTION_OUT_ANIM_DIR = ASSET_DIR + File.separator + "Animation/Out";      // 出场动画文本
    public static final String CAPTION_COMPANY_ANIM_DIR = ASSET_DIR + File.separator + "Animation/Company";//公司蒙版文字

    public static final String AUDIO_RES_DIR = ASSET_DIR + File.separator + "Music";// 音乐目录

    public static final String SOUND_RES_DIR = ASSET_DIR + File.separator + "Sound";// 音效目录


    /**
     * This sits directly under ROOT_DIR, not under ASSET_DIR, giving "SoldaZa/canvas";
     * ASSET_LOTTIE_DIR likewise gives "SoldaZa/giphy".
     */
    public static final String ASSET_RES_DIR = ROOT_DIR + "canvas";

    public static final String ASSET_LOTTIE_DIR = ROOT_DIR + "giphy";

    /**
     * nanoTime counts from an arbitrary origin, so the string orders calls within one run but
     * carries no date.
     */
    public static String nanoTimeString() {
        return String.valueOf(System.nanoTime());
    }

    /**
     * @return 工作根目录
     */
    public static String ensureWorkDir() {
        // Resolves WORK_DIR against the DCIM app folder. It returns null when the folder is
        // missing and cannot be created, so callers must check the result before using the path.
        File file = new File(DCIMUtil.getDcimAppDir(), WORK_DIR);
        // exists() is also true for a plain file with that name, and in that case its path is
        // returned unchanged.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                LogDispatcher.error(TAG, "Failed to create file dir path--->" + WORK_DIR);
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取路径的文件名
     *
     * @param path 文件路径
     * @return 文件名
     */
    public static String getFileName(String path) {
        String result = path;
        if (result != null && result.length() > 0) {
            // The path is cut only when it holds a '.' anywhere, even in a folder name.
            // "/a/b/c.mp4" gives "c.mp4" and "/a.x/c" gives "c", while "/a/b/c" comes back whole.
            // Null and empty input are returned as is.
            int i = result.indexOf('.');
            int n = result.lastIndexOf('/');
            if (i > -1 && i < result.length()) {
                result = result.substring(n + 1);
            }
        }
        return result;
    }

    /**
     * 获取路径的文件名
     *
     * @param path 文件路径
     * @return 文件名
     */
    public static String getFileBaseName(String path) {
        String result = path;
        if (result != null && result.length() > 0) {
            // The dot search starts after the last '/', so only a dot in the last segment counts,
            // and the name ends at its first such dot. "/a/b/c.tar.gz" gives "c", while "/a.x/c"
            // has no such dot and comes back whole.
            int i = result.indexOf('.', result.lastIndexOf('/') + 1);
            int n = result.lastIndexOf('/');
            if (i > -1 && i < result.length()) {
                result = result.substring(n + 1, i);
            }
        }
        return result;
    }

    /** The gallery folder that saved exports are copied to. */
    public static String getSaveDir() {
        return app.config.StoragePaths.getExportDir();
    }

    /** A name without extension for a file saved now, unique per nanosecond. */
    public static String newFileName() {
        // This gives the same value as nanoTimeString, so two calls clash only if nanoTime returns
        // the same value for both.
        return nanoTimeString();
    }
}
