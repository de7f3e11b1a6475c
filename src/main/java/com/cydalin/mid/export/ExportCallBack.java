package com.cydalin.mid.export;

/**
 * Told how an export of the project goes.
 */
public interface ExportCallBack {
    void onStatusChange(int status);

    void onProgress(long time);

    void onSuccess(long time);

    void onFail();
}
