package app.sticker.state;

import android.text.TextUtils;

/**
 * 视频资源
 */
public class ParamVideoClip extends ParamBase {
    public String resPath;
    public long startTime = 0;
    /**
     * Long.MAX_VALUE means the clip has no end.
     */
    public long endTime = Long.MAX_VALUE;
    public boolean repeat = true;
    public float rate = 100.0f;

    /**
     * Marks the base dirty and keeps repeat as set.
     */
    @Override
    public void markDirty() {
        super.markDirty();
    }

    public boolean isPathEmpty() {
        return TextUtils.isEmpty(resPath);
    }
}
