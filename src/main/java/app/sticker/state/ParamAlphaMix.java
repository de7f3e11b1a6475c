/*
 * Plain holder for a mask, given either as a file path or as a bitmap, plus the encryption and
 * update flags inherited from ParamBase, which toString prints under its own labels.
 */
package app.sticker.state;

import android.graphics.Bitmap;

/**
 * 16 位透明渲染参数
 */
public class ParamAlphaMix extends ParamBase {

    public String maskPath;

    public Bitmap maskBitmap;

    public boolean isEnabled() {
        return false;
    }

    @Override
    public String toString() {
        return "ParamAlphaMix{" +
                "maskPath='" + maskPath + '\'' +
                ", maskBitmap=" + maskBitmap +
                ", isEncrypt=" + flagged +
                ", isResUpdate=" + dirty +
                '}';
    }
}
