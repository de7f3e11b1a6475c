/*
 * Decides, for a requested pts, whether the decoder should stay idle, seek or wait, by comparing
 * it with the buffered pts range widened by mode-dependent margins. updateKeyPts records the
 * latest request and asks VideoPtsManager for the key-frame interval around it. decideStrategy
 * then uses that interval to choose between seeking and waiting when the target lies past the
 * buffer. Callers keep bufferedPts current through setBufferedPts and change the margins only
 * through setMode.
 */
package media.decode;

import app.log2.Logger;

/** 解码策略
 */
public final class DecodeStrategy {
    public final VideoPtsManager ptsManager;

    public int mode = 1;
    public volatile long lastPts = -1000;
    public final PtsRange keyPts = new PtsRange();

    public volatile PtsRange bufferedPts = new PtsRange(0, 0);
    /**
     * These initial values of 30 and 100 are overwritten by the constructor's call to
     * applyModeMargins, so a new instance starts with 40 and 40.
     */
    public int frontMargin = 30;
    public int backMargin = 100;

    public DecodeStrategy(VideoPtsManager ptsManager) {
        this.ptsManager = ptsManager;
        applyModeMargins();
    }

    public static DecodeStrategy create(VideoPtsManager ptsManager) {
        return new DecodeStrategy(ptsManager);
    }

    public long getTargetPts() {
        // Falls back to lastPts while no key-frame interval has been found, which is when start is
        // still -1.
        return keyPts.start < 0 ? lastPts : keyPts.start;
    }

    public int getBackMargin() {
        return backMargin;
    }

    public long getLastPts() {
        return lastPts;
    }

    public int getMode() {
        return mode;
    }

    // 根据模式设置前后余量
    public final void applyModeMargins() {
        // Mode 1 sets both margins to 40, mode 2 sets back 5 and front 15, and mode 3 sets back 1
        // and front 5; any other value keeps the previous margins.
        if (mode == 1) {
            frontMargin = backMargin = 40;
        } else if (mode == 3) {
            backMargin = 1;
            frontMargin = 5;
        } else if (mode == 2) {
            backMargin = 5;
            frontMargin = 15;
        }
    }

    public void setBufferedPts(PtsRange bufferedPts) {
        this.bufferedPts = bufferedPts;
    }

    public void setMode(int mode) {
        this.mode = mode;
        applyModeMargins();
    }

    public int decideStrategy(long targetPts) {
        if (!bufferedPts.isValid()) {
            Logger.warn("DecodeStrategy", "buffered pts is inValid: " + bufferedPts.toString());
            return StrategyState.WAIT;
        }
        boolean keyPtsValid = ptsManager.isPtsValid() && keyPts.isValid();
        final long start = bufferedPts.start;
        final long end = bufferedPts.end;
        int strategy = StrategyState.NONE;
        // Example with margins of 40 and a buffer of [1000, 2000]: target 950 is at or below 960
        // and seeks, 2050 exceeds 2040 and goes on to the key-frame check, and 1500 stays idle.
        if (targetPts <= start - frontMargin) {
            // 目标在缓冲范围之前：seek
            strategy = StrategyState.SEEK;
        } else if (targetPts > end + backMargin) {
            // 大于解码范围：wait 或者 seek
            if (!keyPtsValid) {
                strategy = StrategyState.WAIT;
            } else {
                // Seek only when the key-frame interval starts after the buffered end; otherwise,
                // or when no key-frame data is available, the result is WAIT.
                if (end < keyPts.start) {
                    strategy = StrategyState.SEEK;
                } else {
                    strategy = StrategyState.WAIT;
                }
            }
        } else {
            strategy = StrategyState.IDLE;
        }

        Logger.debug("DecodeStrategy", "-----------------------------------------");
        Logger.debug("DecodeStrategy", "---- buffered pts: " + bufferedPts.toString());
        Logger.debug("DecodeStrategy", "---- target time: " + targetPts);
        Logger.debug("DecodeStrategy", "---- keyPts: " + keyPts.toString());
        Logger.debug("DecodeStrategy", "---- strategy: " + StrategyState.stateName(strategy));
        Logger.debug("DecodeStrategy", "-----------------------------------------");
        return strategy;
    }

    public void updateKeyPts(long proportion) {
        lastPts = proportion;
        // The found range is copied into the existing keyPts object rather than replacing it, so
        // the final field keeps the same instance.
        keyPts.copyFrom(ptsManager.findKeyPtsSection(proportion));
    }

    public static class StrategyState {
        public static int NONE = 0;
        public static int IDLE = 1;
        public static int SEEK = 2;
        public static int WAIT = 3;

        public static final String[] NAMES = new String[] {
                "None",
                "Idle",
                "Seek",
                "Wait",
        };

        public static String stateName(int state) {
            return stateNameOf(state);
        }

        public static String stateNameOf(int state) {
            // Out-of-range codes such as -1 or 4 give "UnKnown".
            if (state >= 0 && state < NAMES.length) {
                return NAMES[state];
            }
            return "UnKnown";
        }
    }
}
