package com.cydelor.slideplayersdk.provider;

import android.graphics.Bitmap;

/** Where the slide engine gets its files, bitmaps and filter luts. */
public interface ISPResProvider {
    Bitmap decodeBitmap(String path, int flag);

    Bitmap decodeBitmapBuffer(String tag, byte[] buffer, int flag);

    String decodeStr(String path, int flag);

    int findFilterFlag(String path);

    String findFilterPath(String path);

    boolean isResExist(String path);

    void releaseBitmap(String path);
}
