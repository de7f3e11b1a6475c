// Stand-in for the BZMedia recording-size policy: the short side of the screen, capped at 1080.
package com.cydelor.bzmedia.recorder;

import com.cydelor.bzmedia.bean.VideoSize;

public final class VideoTacticsManager {
    private VideoTacticsManager() {
    }

    public static VideoSize getFitVideoSize(int screenWidth, int screenHeight) {
        int shortSide = Math.min(screenWidth, screenHeight);
        int longSide = Math.max(screenWidth, screenHeight);
        int w = Math.min(shortSide, 1080);
        int h = shortSide == 0 ? 0 : (int) ((long) longSide * w / shortSide);
        return new VideoSize(w & ~1, h & ~1);
    }
}
