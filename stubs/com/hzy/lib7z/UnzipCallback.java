// Stand-in for lib7z's UnzipCallback (the native 7z extractor's listener): empty defaults.
package com.hzy.lib7z;

/**
 * Hears an extraction: start, number of entries, each entry, then success or an error.
 */
public class UnzipCallback {

    public void onStart() {
    }

    public void onGetFileNum(int fileNum) {
    }

    public void onProgress(String name, long size) {
    }

    public void onError(int errorCode, String message) {
    }

    public void onSucceed() {
    }
}
