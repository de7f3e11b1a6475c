package com.cydelor.render.provider;

import android.graphics.Bitmap;

/**
 * Where the effect renderer gets its files, bitmaps and filter luts. The decode flag packs the
 * options read with Flags.get.
 */
public interface IResProvider {
    Bitmap decodeBitmap(String path, int flag);

    Bitmap decodeBitmapBuffer(String path, byte[] buf, int flag);

    String decodeStr(String path, int flag);

    int findFilterFlag(String name);

    String findFilterPath(String name);

    boolean isResExist(String path);

    void releaseBitmap(String path);

    /** Fields of a decode flag. */
    final class Flags {
        /** Bits 0-3: 0 plain file or asset, other values an encoding of the stream. */
        public static final int DECODE_METHOD = 0x0F;
        /** Set: do not keep the bitmap in the cache. */
        public static final int CACHE = 0x10;
        /** Set: return a placeholder instead of null. */
        public static final int PLACEHOLDER = 0x20;
        /** Set: premultiply the alpha. */
        public static final int PREMULTIPLIED = 0x40;

        /** The value of one field of flag. */
        public static int get(int flag, int field) {
            return (flag & field) >> Integer.numberOfTrailingZeros(field);
        }

        private Flags() {
        }
    }
}
