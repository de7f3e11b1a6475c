/*
 * Plain mutable layer record: resource id, type code, text, time span, flag and crop area.
 */
package melrivel;

import android.graphics.RectF;

/**
 * 图层信息
 */
public class LayerInfo {
    public String resId;
    public int type = 0;
    public String text;
    public int startMs;
    public int endMs;
    public boolean enabled;
    public RectF cropArea;
}
