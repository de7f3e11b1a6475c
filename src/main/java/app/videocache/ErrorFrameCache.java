/*
 * Counts extraction failures per frame time for one clip path and, once a frame has failed the
 * limit number of times, fills that frame's slot in the bitmap cache with a copy of a fallback
 * frame. The fallback is the highest frame time recorded as succeeded, or time 0 when none has
 * been recorded yet.
 */
package app.videocache;

import android.graphics.Bitmap;

import com.cydalin.mid.utils.ClipDataUtil;

import app.log.LogDispatcher;

/**
 * 错误帧次数统计类
 */
public class ErrorFrameCache {

    /**
     * 最大成功帧
     */
    public long maxSucceededFrame = -1;

    /**
     * 失败帧次数统计
     */
    public final FrameFailCounter failCounter;
    /**
     * 路径
     */
    public final String clipPath;

    public ErrorFrameCache(int count,String path){
        failCounter = new FrameFailCounter(count);
        clipPath = path;
    }

    /**
     * 记录失败帧
     */
    public boolean addErrorFrame(long frameTime){
        LogDispatcher.error("timelinecache","addErrFrame == "+frameTime
                +", getTryExceed == "+failCounter.exceedsLimit(frameTime));
        // The limit is checked before the count is raised, so with count 3 the first three
        // failures of a frame return false and the fourth copies the fallback and returns true.
        if (failCounter.exceedsLimit(frameTime)) {
            // maxSucceededFrame starts at -1, so a negative value means no success has been
            // recorded and frame 0 is used as the source.
            if ( maxSucceededFrame < 0 ) {
                Bitmap bmp = ClipDataUtil.getBitmapFromCache(clipPath, 0, false);
                ClipDataUtil.putBitmapFromCache(bmp, clipPath, frameTime, true);
            } else {
                Bitmap bmp = ClipDataUtil.getBitmapFromCache(clipPath, maxSucceededFrame, false);
                ClipDataUtil.putBitmapFromCache(bmp, clipPath, frameTime, true);
            }
            return true;
        } else {
            failCounter.increment(frameTime);
            return false;
        }

    }

    /**
     * 记录成功帧
     */
    public void recordSuccessFrame(long frameTime){
        LogDispatcher.debug("timelinecache","addSucFrame == "+frameTime
                +", mMaxSuc == "+maxSucceededFrame);
        // Only a later frame time replaces the maximum, so recording an earlier frame after a
        // later one keeps the later one as the fallback.
        if( frameTime > maxSucceededFrame ){
            maxSucceededFrame = frameTime;
        }
    }
}
