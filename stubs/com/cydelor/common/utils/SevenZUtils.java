// Stand-in for the media SDK's native 7z extractor (libcommon): not available here, so it reports failure and callers fall back to Z7Extractor.
package com.cydelor.common.utils;

public final class SevenZUtils {

    /** 0 on success; the native extractor is absent, so always -1. */
    public static int extract7z(String source, String targetDir, boolean overwrite) {
        return -1;
    }

    private SevenZUtils() {
    }
}
