package app.media3;

import app.util2.DeviceInfo2;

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
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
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
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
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
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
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
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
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
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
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
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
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
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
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
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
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
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                return 150;
            case 3:
                return 200;
            default:
                return 100;
        }
    }

    /**
     * Picture-in-picture clips in a project: 10 by default, 15 at level 2, 20 at level 3.
     */
    public static int getMaxPipCount() {
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                return 15;
            case 3:
                return 20;
            default:
                return 10;
        }
    }

    /**
     * Audio clips in a project: 20 by default, 30 at level 2, 40 at level 3.
     */
    public static int getMaxAudioCount() {
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                return 30;
            case 3:
                return 40;
            default:
                return 20;
        }
    }

    /**
     * Sticker and emoji clips in a project: 20 by default, 30 at level 2, 40 at level 3.
     */
    public static int getMaxStickerCount() {
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                return 30;
            case 3:
                return 40;
            default:
                return 20;
        }
    }

    /**
     * Effect clips in a project: 10 by default, 15 at level 2, 20 at level 3.
     */
    public static int getMaxEffectCount() {
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                return 15;
            case 3:
                return 20;
            default:
                return 10;
        }
    }

    /**
     * Text clips in a project: 20 by default, 30 at level 2, 40 at level 3.
     */
    public static int getMaxTextCount() {
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                return 30;
            case 3:
                return 40;
            default:
                return 20;
        }
    }

    /**
     * Clips that may overlap one time span: 4 by default, 6 at level 2, 8 at level 3.
     */
    public static int getMaxOverlapTrackCount() {
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                return 6;
            case 3:
                return 8;
            default:
                return 4;
        }
    }

    /**
     * Overlay clips (PIP, sticker, effect, mosaic) that may overlap one time span: 3 by default, 4 at level 2, 6 at level 3.
     */
    public static int getMaxOverlapEffectCount() {
        int l = DeviceInfo2.getDeviceLevel(AppContext.getInstance().getContext());
        switch (l) {
            case 2:
                return 4;
            case 3:
                return 6;
            default:
                return 3;
        }
    }
}
