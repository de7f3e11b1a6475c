package app.media3;

import app.util2.DeviceInfo;

import app.ui.base2.AppContext;

/**
 * 按设备等级返回不同的取值
 */
public class DeviceLimits {
    /**
     * 获取视频帧缓存大小
     */
    public static int getFrameCacheSize() {
        // Each getter maps the device level to a value. Level 2 and level 3 get larger values, and
        // every other level, including unknown ones, falls back to the base.
        int l = DeviceInfo.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                // Frame cache size: 50 by default, 70 at level 2, 100 at level 3.
                return 50 +  20 ;
            case 3:
                return 50 + 50;
            default:
                return 50;
        }
    }

    /**
     * 获取预加载帧数
     */
    public static int getPrefetchDistance() {
        int l = DeviceInfo.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                // Prefetch distance: 5 by default, 10 at level 2, 15 at level 3.
                return 5 + 5;
            case 3:
                return 5 + 10;
            default:
                return 5;
        }
    }

    /**
     * Same table as getFrameCacheSize: 50, 70 or 100 by level.
     */
    public static int getPreviewFrameCount() {
        int l = DeviceInfo.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                return 50 +  20 ;
            case 3:
                return 50 + 50;
            default:
                return 50;
        }
    }

    /**
     * Same table: 50, 70 or 100 by level.
     */
    public static int getVideoBitPerPixel() {
        int l = DeviceInfo.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                return 50 +  20 ;
            case 3:
                return 50 + 50;
            default:
                return 50;
        }
    }

    /**
     * Same table: 50, 70 or 100 by level.
     */
    public static int getVideoTotalTime() {
        int l = DeviceInfo.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                return 50 +  20 ;
            case 3:
                return 50 + 50;
            default:
                return 50;
        }
    }

    /**
     * 获取seek步长
     */
    public static int getSeekStep() {
        int l = DeviceInfo.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                // Seek step: 5, 10 or 15 by level.
                return 5 + 5;
            case 3:
                return 5 + 10;
            default:
                return 5;
        }
    }

    /**
     * 获取缩略图数量
     */
    public static int getThumbnailCount() {
        int l = DeviceInfo.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                // Thumbnail count: 50, 70 or 100 by level.
                return 50 +  20 ;
            case 3:
                return 50 + 50;
            default:
                return 50;
        }
    }

    /**
     * 获取重试次数
     */
    public static int getRetryCount() {
        int l = DeviceInfo.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                // Retry count: 3 by default, 6 at level 2, 10 at level 3.
                return 3 +  3 ;
            case 3:
                return 3 + 7;
            default:
                return 3;
        }
    }

    /**
     * Clips of the video family (videos and images) in a project: 100 by default, 150 at level 2, 200 at level 3.
     */
    public static int getMaxVideoCount() {
        return byDeviceLevel(100, 150, 200);
    }

    /**
     * Picture-in-picture clips in a project: 10 by default, 15 at level 2, 20 at level 3.
     */
    public static int getMaxPipCount() {
        return byDeviceLevel(10, 15, 20);
    }

    /**
     * Audio clips in a project: 20 by default, 30 at level 2, 40 at level 3.
     */
    public static int getMaxAudioCount() {
        return byDeviceLevel(20, 30, 40);
    }

    /**
     * Sticker and emoji clips in a project: 20 by default, 30 at level 2, 40 at level 3.
     */
    public static int getMaxStickerCount() {
        return byDeviceLevel(20, 30, 40);
    }

    /**
     * Effect clips in a project: 10 by default, 15 at level 2, 20 at level 3.
     */
    public static int getMaxEffectCount() {
        return byDeviceLevel(10, 15, 20);
    }

    /**
     * Text clips in a project: 20 by default, 30 at level 2, 40 at level 3.
     */
    public static int getMaxTextCount() {
        return byDeviceLevel(20, 30, 40);
    }

    /**
     * Clips that may overlap one time span: 4 by default, 6 at level 2, 8 at level 3.
     */
    public static int getMaxOverlapTrackCount() {
        return byDeviceLevel(4, 6, 8);
    }

    /**
     * Overlay clips (PIP, sticker, effect, mosaic) that may overlap one time span: 3 by default, 4 at level 2, 6 at level 3.
     */
    public static int getMaxOverlapEffectCount() {
        return byDeviceLevel(3, 4, 6);
    }

    /** The value for the device's level: level 2 and level 3 devices get more than the others. */
    private static int byDeviceLevel(int otherLevels, int level2, int level3) {
        switch (DeviceInfo.getDeviceLevel(AppContext.getInstance().getContext())) {
            case 2:
                return level2;
            case 3:
                return level3;
            default:
                return otherLevels;
        }
    }
}
