/*
 * Holds a sticker's path and its trigger and requirement switches as booleans. fromFlags builds
 * one from a bit mask in which each bit at a fixed position sets one field, and toString prints
 * them all. The four-grid switch is the only one that comes from the path instead of the mask.
 */
package app.sticker2;

public class StickerState {
    /** 贴纸文件完整路径 */
    public String stickerPath = "";

    /** 贴纸是否有效 */
    public boolean isValid;

    /** 是否张嘴状态触发 */
    public boolean isMouthOpen;
    /** 是否眨眼状态触发 */
    public boolean isEyeBlink;

    /** 是否需要人脸 */
    public boolean isNeedFace;
    /** 是否需要嘴部特征 */
    public boolean isNeedMouth;
    /** 是否需要眼睛特征 */
    public boolean isNeedBlink;

    /** 是否需要前摄 */
    public boolean isNeedFrontCam;
    /** 是否需要后摄 */
    public boolean isNeedBackCam;
    /** 是否需要横屏 */
    public boolean isNeedLandscape;
    /** 是否需要竖屏 */
    public boolean isNeedPortrait;
    /** 是否需要录制视频 */
    public boolean isNeedVideo;

    /** 是否四宫格贴纸 */
    public boolean isFourGrid;
    /** 是否含BGM */
    public boolean isBgm;

    /** 是否魔法贴纸 */
    public boolean isMagic;

    /**
     * 从贴纸路径和标志位创建StickerState对象
     * 位定义：
     * 0: 贴纸生效标志，1表示生效
     * 1: 张嘴状态触发，1表示生效
     * 2: 眨眼状态触发，1表示生效
     * 3: 需要检测到人脸
     * 4: 需要检测到嘴部特征
     * isFourGrid 由路径是否以 "Scene" 结尾决定
     * @param path 贴纸文件路径
     * @param flags 贴纸标志位
     * @return StickerState 对象
     */
    public static StickerState fromFlags(String path,int flags)
    {
        StickerState state = new StickerState();
        state.stickerPath = path;
        // Example: flags 9 sets bits 0 and 3, so of the mask-based fields only isValid and
        // isNeedFace are true.
        state.isValid = ((flags >> 0) & 1) == 1;

        state.isMouthOpen = ((flags >> 1) & 1) == 1;
        state.isEyeBlink = ((flags >> 2) & 1) == 1;

        state.isNeedFace = ((flags >> 3) & 1) == 1;
        state.isNeedMouth = ((flags >> 4) & 1) == 1;
        // Bits 5 to 10 continue the mask: eye features, front camera, back camera, landscape,
        // portrait, then video recording.
        state.isNeedBlink = ((flags >> 5) & 1) == 1;

        state.isNeedFrontCam = ((flags >> 6) & 1) == 1;
        state.isNeedBackCam = ((flags >> 7) & 1) == 1;

        state.isNeedLandscape = ((flags >> 8) & 1) == 1;
        state.isNeedPortrait = ((flags >> 9) & 1) == 1;
        state.isNeedVideo = ((flags >> 10) & 1) == 1;

        // Taken from the path, not the mask: true when the path does not end with "Scene"; path
        // must be non-null because endsWith is called on it.
        state.isFourGrid = !path.endsWith("Scene");

        // Bits 12 and 13 set the background-music and magic-sticker fields.
        state.isBgm = ((flags >> 12) & 1) == 1;
        state.isMagic = ((flags >> 13) & 1) == 1;

        return state;
    }

    @Override
    public String toString() {
        return "StickerState{" +
                "stickerPath='" + stickerPath + '\'' +
                ", isValid=" + isValid +
                ", isMouthOpen=" + isMouthOpen +
                ", isEyeBlink=" + isEyeBlink +
                ", isNeedFace=" + isNeedFace +
                ", isNeedMouth=" + isNeedMouth +
                ", isNeedBlink=" + isNeedBlink +
                ", isNeedFrontCam=" + isNeedFrontCam +
                ", isNeedBackCam=" + isNeedBackCam +
                ", isNeedLandscape=" + isNeedLandscape +
                ", isNeedPortrait=" + isNeedPortrait +
                ", isNeedVideo=" + isNeedVideo +
                ", isFourGrid=" + isFourGrid +
                ", isBgm=" + isBgm +
                ", isMagic=" + isMagic +
                '}';
    }
}
