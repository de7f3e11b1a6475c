// Stand-in for lib7z's Z7Extractor (native 7-Zip): extracts with Apache commons-compress instead.
package com.hzy.lib7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Extracts a 7z archive into a directory, reporting to an UnzipCallback on the calling thread.
 */
public final class Z7Extractor {

    public static final int ERROR_OPEN = 1;
    public static final int ERROR_EXTRACT = 2;

    private static final Z7Extractor INSTANCE = new Z7Extractor();

    private Z7Extractor() {
    }

    public static Z7Extractor getInstance() {
        return INSTANCE;
    }

    /**
     * Returns 0 on success, else the error code also given to callback.onError.
     */
    public int extractFile(String filePath, String outPath, UnzipCallback callback) {
        UnzipCallback cb = callback == null ? new UnzipCallback() : callback;
        cb.onStart();
        File outDir = new File(outPath);
        SevenZFile archive;
        try {
            archive = new SevenZFile(new File(filePath));
        } catch (Exception e) {
            cb.onError(ERROR_OPEN, String.valueOf(e.getMessage()));
            return ERROR_OPEN;
        }
        try (SevenZFile in = archive) {
            int count = 0;
            for (SevenZArchiveEntry ignored : in.getEntries()) count++;
            cb.onGetFileNum(count);
            String base = outDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[16 * 1024];
            SevenZArchiveEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(outDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new Exception("Entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) parent.mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) os.write(buffer, 0, n);
                }
                cb.onProgress(entry.getName(), entry.getSize());
            }
        } catch (Exception e) {
            cb.onError(ERROR_EXTRACT, String.valueOf(e.getMessage()));
            return ERROR_EXTRACT;
        }
        cb.onSucceed();
        return 0;
    }
}
