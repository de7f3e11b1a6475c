package config;

import android.graphics.Point;

/**
 * The source the effect renderer draws from: its orientation type (1 to 3), size, data type and
 * the encoded data itself.
 */
public class RenderConfig {
    public int srcType;
    public Point srcSize;
    public int srcData;
    public byte[] srcExtra;

    public RenderConfig() {
    }

    public RenderConfig(int srcType, Point srcSize, int srcData, byte[] srcExtra) {
        this.srcType = srcType;
        this.srcSize = srcSize;
        this.srcData = srcData;
        this.srcExtra = srcExtra;
    }

    public boolean isSrcType1() {
        return srcType == 1;
    }

    public boolean isSrcType2() {
        return srcType == 2;
    }

    public boolean isSrcType3() {
        return srcType == 3;
    }
}
