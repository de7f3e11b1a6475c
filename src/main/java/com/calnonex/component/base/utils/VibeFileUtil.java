package com.calnonex.component.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files of the static editor: layout JSON and the edit cache.
 */
public final class VibeFileUtil {

    private VibeFileUtil() {
    }

    /**
     * Writes text to path (replacing it); sync also forces it to the disk. A failed write throws
     * its IOException unchecked, so callers decide whether to handle it.
     */
    public static void saveFile(String text, String path, Boolean sync) {
        try {
            write(text, path, sync);
        } catch (IOException e) {
            VibeFileUtil.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    private static void write(String text, String path, Boolean sync) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
            if (Boolean.TRUE.equals(sync)) {
                out.getFD().sync();
            }
        }
    }

    /** Reads path as UTF-8: a file on storage when fromFile, else an asset; null when it cannot be read. */
    public static String readStringFromFile(Context context, String path, boolean fromFile) {
        try (InputStream in = fromFile ? new FileInputStream(path) : context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
