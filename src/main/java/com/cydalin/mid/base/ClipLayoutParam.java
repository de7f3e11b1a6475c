package com.cydalin.mid.base;

/**
 * Where a clip is added: its track level, its timeline position, and the mode (0 at the position,
 * 1 after the clip found at the position).
 */
public class ClipLayoutParam {
    public int mLevel;
    public long mPosition;
    public int mMode;

    public ClipLayoutParam(int level, long position, int mode) {
        mLevel = level;
        mPosition = position;
        mMode = mode;
    }
}
