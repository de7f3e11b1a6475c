package com.cydelor.common.utils;

import java.io.File;

/**
 * File helpers of the media SDK.
 */
public final class FileUtil {

    /** Deletes the file or directory tree at path; true when nothing is left there. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return !file.exists() || file.delete();
    }

    private FileUtil() {
    }
}
