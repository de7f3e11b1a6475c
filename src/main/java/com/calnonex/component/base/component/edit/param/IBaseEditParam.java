package com.calnonex.component.base.component.edit.param;

import android.graphics.Bitmap;

import com.calnonex.component.base.component.stroke.StrokeType;

/**
 * The edit state of one layer: the input image, the intermediate result (P2_1), the cut-out (P2),
 * background, mask and outline, each as a file path and, while edited, as a bitmap.
 */
public interface IBaseEditParam {

    String getInputBmpPath();

    void setInputBmpPath(String path);

    String getP2_1Path();

    void setP2_1Path(String path);

    Bitmap getP2_1();

    void setP2_1(Bitmap bitmap);

    void setUiP2_1(Bitmap bitmap);

    String getP2Path();

    void setP2Path(String path);

    Bitmap getP2();

    void setP2(Bitmap bitmap);

    String getBgPath();

    Bitmap getBgBmp();

    void setBgBmp(Bitmap bitmap);

    String getMaskPath();

    void setMaskPath(String path);

    Bitmap getMaskBmp();

    void setMaskBmp(Bitmap bitmap);

    String getStrokeBmpPath();

    Bitmap getStrokeBmp();

    void setStrokeBmp(Bitmap bitmap);

    StrokeType getStrokeType();

    /** The style-transform applied (empty for none). */
    String getStName();

    String getVideoSegmentP2_1Path();

    /** Recycles the bitmaps this param holds and drops them. */
    void releaseBmp();
}
