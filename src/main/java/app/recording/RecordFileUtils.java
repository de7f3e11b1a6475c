/*
 * Names the files a recording uses: a temporary capture file in the cache directory and a final
 * numbered file under the recordings directory.
 */
package app.recording;

import android.text.TextUtils;

import app.config.StoragePaths;

import app.core.FileUtils;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public final class RecordFileUtils {

    public static File createTempRecordFile() {
        // Uses a random UUID as the name, with no extension, so separate sessions do not share a
        // file.
        return new File(StoragePaths.getCacheDirectory(), UUID.randomUUID().toString());
    }

    /**
     * Returns null when the temp file is missing or not a regular file, or when neither rename nor
     * copy succeeds.
     */
    public static File createRecordFile(File tempFile, String path, boolean withWavHeader) {
        File file = null;
        if (tempFile != null && tempFile.exists() && tempFile.isFile()) {
            if (TextUtils.isEmpty(path)) {
                path = UUID.randomUUID().toString();
            }
            File parent = new File(StoragePaths.getRecordingsDir(), path);
            parent.mkdirs();
            String name;
            // Picks the first unused number from 01: with Record_01.wav and Record_02.wav present
            // it gives Record_03.wav, and past 99 the name widens to three digits.
            for (int i = 1; file == null || file.exists(); i++) {
                name = String.format(Locale.US, withWavHeader ? "Record_%02d.wav" : "Record_%02d.pcm", i);
                file = new File(parent, name);
            }
            // Rename can fail across file systems, so a copy is tried next; after a copy the temp
            // file stays in the cache.
            boolean renamed = tempFile.renameTo(file);
            if (!renamed) {
                renamed = FileUtils.copyFile(tempFile, file);
                if (!renamed) {
                    return null;
                }
            }
        }
        return file;
    }

}
