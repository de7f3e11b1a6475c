// Stand-in for the native FFmpeg encoder (libcodec): keeps the parameters and passes every frame on unencoded as one packet.
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.encode.PacketReceiver;
import com.cydelor.codecsdk.ffmpeg.encode.Param;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeEncoder {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Object[]> ENCODERS = new HashMap<>();

    public static synchronized long create(Context context, int type) {
        long handle = NEXT.getAndIncrement();
        ENCODERS.put(handle, new Object[2]);
        return handle;
    }

    public static synchronized boolean prepare(long handle, Param param) {
        Object[] s = ENCODERS.get(handle);
        if (s == null || param == null) {
            return false;
        }
        s[0] = param;
        return true;
    }

    public static synchronized void registerUploader(long handle, PacketReceiver receiver) {
        Object[] s = ENCODERS.get(handle);
        if (s != null) {
            s[1] = receiver;
        }
    }

    public static boolean encode(long handle, byte[] frame) {
        Object[] s;
        synchronized (NativeEncoder.class) {
            s = ENCODERS.get(handle);
        }
        if (s == null || s[0] == null || frame == null) {
            return false;
        }
        if (s[1] != null) {
            ((PacketReceiver) s[1]).onPacket(frame.clone());
        }
        return true;
    }

    /** No codec data: the frames are not compressed. */
    public static int getExtraDataSize(long handle) {
        return 0;
    }

    public static int getExtraData(long handle, byte[] out) {
        return 0;
    }

    public static void stop(long handle) {
    }

    public static synchronized void destroy(long handle) {
        ENCODERS.remove(handle);
    }

    private NativeEncoder() {
    }
}
