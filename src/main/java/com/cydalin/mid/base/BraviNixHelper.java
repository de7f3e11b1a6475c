package com.cydalin.mid.base;

import java.util.List;

/**
 * Track rules of the editor.
 */
public class BraviNixHelper {
    /**
     * The index of the first clip whose span overlaps [start, end), or -1 when the range is free.
     */
    public static int isClipCover(long start, long end, List<Clip> clips) {
        if (clips == null) return -1;
        for (int i = 0; i < clips.size(); i++) {
            Clip c = clips.get(i);
            long cs = c.getPosition();
            long ce = cs + c.getTrimLength();
            if (cs < end && start < ce) return i;
        }
        return -1;
    }

    /**
     * The track type for a clip type (3 sticker, 1 audio, 2 text, -1 picture-in-picture, 0 video); a clip attached to
     * another (fatherMid above 0) goes on type 9.
     */
    public static int getTrackTypeByClipType(int fatherMid, int clipType) {
        if (fatherMid > 0) return 9;
        switch (clipType) {
            case 2:
                return 3;
            case 4:
                return 1;
            case 5:
            case 14:
                return 2;
            case 9:
            case 16:
                // Picture-in-picture clips: the blend panel's player filter and apply-all look for -1.
                return -1;
            default:
                return 0;
        }
    }
}
