/*
 * Posts frame work to a ThumbnailCacheHandler on the supplied looper, so requests run in posting
 * order on that looper's thread. Queries travel as message code 1 with their arguments packed in a
 * Bundle; pending cleanup is code 7 and full cleanup is code 6. Callbacks are forwarded to the
 * handler's listeners.
 */
package app.videocache;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import app.log.LogDispatcher;

/**
 *  抽帧任务调度类
 */
public class FrameQueryDispatcher {

    /**
     * 抽帧线程 handler
     */
    public final ThumbnailCacheHandler handler;

    public FrameQueryDispatcher(Looper looper){
        handler = new ThumbnailCacheHandler(looper);
    }

    /**
     * 添加重置key回调
     */
    public void addCallback(CacheCallback back){
        handler.addListener(back);
    }

    /**
     * 清理待执行任务
     */
    public void cleanPending(){
        LogDispatcher.debug("timelinecache", "clean");
        // The empty message is queued behind messages already posted, so it takes effect only when
        // the handler reaches it.
        handler.sendEmptyMessage(7);
    }

    /**
     * 清理所有任务
     */
    public void cleanAll(){
        LogDispatcher.debug("timelinecache", "clean");
        handler.sendEmptyMessage(6);
    }

    /**
     * 提交抽帧查询任务
     * @param clipMid  clip Mid
     * @param sourcePath 文件路径
     * @param queryList  需要查询的帧集合
     * @param querySpace 帧间隔
     * @param coverFrameUs 封面帧
     */
    public void queryFrame(int clipMid, int minLength, String sourcePath, ArrayList<Long> queryList, long querySpace, long coverFrameUs){
        // Message.obtain reuses a pooled message where one is free.
        Message message = Message.obtain();
        message.what = 1;
        Bundle data = new Bundle();
        data.putInt("clipMid",clipMid);
        data.putInt("minLength",minLength);
        data.putString("sourcePath",sourcePath);
        // The Bundle keys are the names the handler side reads back, so renaming one here breaks
        // that lookup.
        data.putSerializable("queryList",queryList);
        data.putLong("querySpace",querySpace);
        data.putLong("coverFrameUs", coverFrameUs);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * 移除重置key的回调
     */
    public void removeCallback(CacheCallback back){
        handler.removeListener(back);
    }
}
