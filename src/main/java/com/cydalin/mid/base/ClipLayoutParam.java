package com.cydalin.mid.base;

/**
 * Where a clip is added: its track level, its timeline position, and the mode (1 for a clip synced
 * to the main track; on the main track each mode puts the clip at the position).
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
