package com.calnonex.component.base.component.sticker;

import android.graphics.Bitmap;

/**
 * A sticker view: the sticker (a file, a drawable resource or a named resource) and its border
 * and content matrices, drawn per frame.
 */
public interface IStickerView {

    void setBorderColor(int color);

    void setBorderWidth(int width);

    void setBorderIcon(int left, int top, int right, int bottom);

    void enableFullScreenGesture(boolean enable);

    void enableDeleteOption(boolean enable);

    void enableCopyOption(boolean enable);

    void enableScaleOption(boolean enable);

    String getResourcePath();

    String getResourceName();

    int getResourceId();

    void setStickerPath(String path);

    void setStickerResource(int resId);

    void setStickerResourceName(String name);

    void setDisplaySize(int width, int height);

    float[] getBorderMatrixValue();

    void setBorderMatrixValue(float[] values);

    float[] getGifMatrixValue();

    void setGifMatrixValue(float[] values);

    Bitmap drawFrame(long timeUs, int width, int height);

    void stop();
}
