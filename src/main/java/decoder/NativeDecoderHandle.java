/*
 * Wraps one native decoder instance that is identified by a long handle. The constructor creates
 * the instance. Every method except startDecode checks that the handle is non-zero; with a zero
 * handle it returns false, 0 or 0f, or does nothing. destroy resets the handle to 0, so later
 * calls get the defaults and a second destroy is harmless. Callers here construct the handle, call
 * registerFrameUploader, then any setters, then loadRes and startDecode, then run queries, and
 * destroy it last.
 */
package decoder;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.decode.FrameReceiver;
import com.cydelor.nativecodec.NativeDecoder;

public class NativeDecoderHandle {
    /**
     * Zero means no live native instance, either because creation returned 0 or because destroy
     * already ran.
     */
    public long nativeHandle = 0;

    public NativeDecoderHandle(Context context, int mediaType) {
        // Hands the application context to the native side rather than the caller's context;
        // mediaType is passed through unchanged.
        nativeHandle = NativeDecoder.create(context.getApplicationContext(), mediaType);
    }

    /**
     * 弹出一帧
     */
    public boolean dequeueFrame() {
        if (0 != nativeHandle) {
            return NativeDecoder.dequeueFrame(nativeHandle);
        }
        return false;
    }

    /**
     * 解码器结束释放内存
     */
    public void destroy() {
        if (0 != nativeHandle) {
            NativeDecoder.destroy(nativeHandle);
            // Zeroing the handle makes any later call, including another destroy, take the no-op
            // branch.
            nativeHandle = 0;
        }
    }

    public boolean findFrame(long ptsMin, long ptsMax) {
        if (nativeHandle != 0) {
            // Passes the pts bounds through; VideoDecoder supplies the target pts and the
            // tracker's back margin.
            return NativeDecoder.findFrame(nativeHandle, ptsMin, ptsMax);
        }
        return false;
    }

    /**
     * 清空缓存
     */
    public void flush() {
        if (0 != nativeHandle) {
            NativeDecoder.flush(nativeHandle);
        }
    }

    public int getChannelCount() {
        if (0 != nativeHandle) {
            return NativeDecoder.getChannelCount(nativeHandle);
        }
        return 0;
    }

    public float getFrameRate() {
        if (0 != nativeHandle) {
            // The native frame rate is narrowed to float.
            return (float) NativeDecoder.getFrameRate(nativeHandle);
        }
        return .0f;
    }

    public int getHeight() {
        if (0 != nativeHandle) {
            return (int) NativeDecoder.getHeight(nativeHandle);
        }
        return 0;
    }

    public int getPtsLeft() {
        if (0 != nativeHandle) {
            return (int) NativeDecoder.getPtsLeft(nativeHandle);
        }
        return 0;
    }

    public int getPtsRight() {
        if (0 != nativeHandle) {
            return (int) NativeDecoder.getPtsRight(nativeHandle);
        }
        return 0;
    }

    public long getCurrentPos() {
        if (0 != nativeHandle) {
            return NativeDecoder.getCurrentPos(nativeHandle);
        }
        return 0L;
    }

    public int getSampleRate() {
        if (0 != nativeHandle) {
            return NativeDecoder.getSampleRate(nativeHandle);
        }
        return 0;
    }

    public int getWidth() {
        if (0 != nativeHandle) {
            return NativeDecoder.getWidth(nativeHandle);
        }
        return 0;
    }

    public int getColorSpace() {
        if (0 != nativeHandle) {
            return NativeDecoder.getColorSpace(nativeHandle);
        }
        return 0;
    }

    public boolean isEnd() {
        if (0 != nativeHandle) {
            return NativeDecoder.isEnd(nativeHandle);
        }
        return false;
    }

    /**
     * 解码器初始化方法,加载解码资源
     *
     * @param path 解码的文件路径
     * @return 初始化结果，成功返回true，失败返回false
     */
    public boolean loadRes(String path) {
        // ret starts at -1 so a missing handle counts as failure; only a native return of 0 is
        // success.
        int ret = -1;
        if (nativeHandle != 0) {
            ret = NativeDecoder.loadRes(nativeHandle, path);
        }
        return ret == 0;
    }

    public void registerFrameUploader(FrameReceiver receiver) {
        if (nativeHandle != 0) {
            NativeDecoder.registerFrameUploader(nativeHandle, receiver);
        }
    }

    public void seek(float time) {
        if (nativeHandle != 0) {
            // The time is a float, so the long positions passed by the decoders widen implicitly.
            NativeDecoder.seek(nativeHandle, time);
        }
    }

    /**
     * 生成解码帧缓冲数量
     *
     * @param dpbCount 缓冲帧数量
     */
    public void setFrameCacheCount(int dpbCount) {
        if (nativeHandle != 0) {
            NativeDecoder.setFrameCacheCount(nativeHandle, dpbCount);
        }
    }

    public void setThreadCount(int count) {
        if (nativeHandle != 0) {
            NativeDecoder.setThreadCount(nativeHandle, count);
        }
    }

    /**
     * 开始解码
     *
     * @return 解码结果，小于0表示失败
     */
    public int startDecode() {
        // Returns the native code unchanged; VideoDecoder treats a negative code as an init
        // failure, while AudioDecoder ignores it.
        return NativeDecoder.startDecode(nativeHandle);
    }

    public long getAudioDuration() {
        if (0 != nativeHandle) {
            return NativeDecoder.getAudioDuration(nativeHandle);
        }

        return 0;
    }

    public int getBitRate() {
        if (0 != nativeHandle) {
            // The native bit rate is narrowed to int.
            return (int) NativeDecoder.getBitRate(nativeHandle);
        }

        return 0;
    }

    public long getVideoDuration() {
        if (0 != nativeHandle) {
            return NativeDecoder.getVideoDuration(nativeHandle);
        }

        return 0;
    }

}
