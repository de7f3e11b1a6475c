/*
 * Callback contract for MMKV: choose a recovery strategy when a file fails its CRC check or has an
 * invalid length, and receive each log message with its level and source location.
 */
package app.mmkv;

import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

public interface MmkvLogHandler {

    /**
     * MMKV存在crc校验失败文件时是否回复；警告：可能导致文件资源泄漏
     */
    MMKVRecoverStrategic onCrcCheckFail(String tag);

    /**
     * MMKV存在文件长度异常时是否回复；警告：可能导致文件资源泄漏
     */
    MMKVRecoverStrategic onFileLengthError(String tag);

    void log(MMKVLogLevel level, String tag, int line, String filename, String fmtString);
}
