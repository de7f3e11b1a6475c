/*
 * Process-wide entry point that runs frame queries on a dedicated HandlerThread through a
 * FrameQueryDispatcher and throttles repeated requests per source path and clip id. start3 must
 * run before addCallback, removeCallback or queryFrame, since it creates the thread, dispatcher
 * and query map. release quits the thread, clears the started flag and drops the map, after which
 * start3 can build them again. The manager registers itself as a callback so the handler side can
 * clear or remove throttle entries.
 */
package app.videocache;

import android.graphics.Bitmap;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.LogDispatcher;

public class FrameCacheManager implements CacheCallback {

    public static FrameCacheManager getInstance(){
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final FrameCacheManager instance = new FrameCacheManager();

        public static FrameCacheManager getInstance(){
            return instance;
        }

    }

    public FrameQueryDispatcher dispatcher;
    public HandlerThread dispatchThread;
    /**
     * Maps the source path with the clip id appended to the time in milliseconds the last query
     * for it was forwarded.
     */
    public HashMap<String, Long> queryMap;

    public Bitmap lastBitmap;

    public final AtomicBoolean started = new AtomicBoolean(false);

    public void addCallback(CacheCallback callback){
        dispatcher.addCallback(callback);
    }

    public void cancelQueryFrame() {
        LogDispatcher.debug("timelinecache", "cancelQueryFrame");
        if (dispatcher != null) {
            dispatcher.cleanPending();
        }
    }

    @Override
    public void clearQueryCache() {
        queryMap.clear();
    }

    public void release() {
        LogDispatcher.debug("timelinecache", "clean");
        if (dispatcher != null) {
            dispatcher.removeCallback(this);
            dispatcher.cleanAll();
            dispatchThread.quit();
        }
        if( null!= started )
            started.set(false);
        queryMap = null;
        lastBitmap = null;
    }

    public Bitmap getLastBitmap() {
        return lastBitmap;
    }

    @Override
    public void onIdle() {
    }

    public void queryFrame(int clipMid, int minLength, String sourcePath, ArrayList<Long> queryList, long querySpace, long coverFrameUs){
        if(started.get() &&null!= queryMap) {
            String pathNdx = sourcePath + clipMid;
            Long timeLong = queryMap.get(pathNdx);
            // A request is forwarded when its key is new, was last sent more than 50 ms ago, or
            // the map already holds more than four keys; a repeat after 30 ms with three keys in
            // the map is dropped.
            if (timeLong == null || System.currentTimeMillis() - timeLong > 50 || queryMap.size() > 4) {
                queryMap.put(pathNdx, System.currentTimeMillis());
                dispatcher.queryFrame(clipMid, minLength, sourcePath, queryList, querySpace, coverFrameUs);
            }
        }
    }

    public void removeCallback(CacheCallback callback){
        dispatcher.removeCallback(callback);
    }

    @Override
    public void removeKey(String key) {
        queryMap.remove(key);
    }

    public void setLastBitmap(Bitmap bmp) {
        lastBitmap = bmp;
    }

    public void start3() {
        // Further calls do nothing while started, so the thread and dispatcher are built once per
        // start.
        if( started.get() )
            return;
        started.set(true);
        dispatchThread = new HandlerThread("dispatchHandlerThread");
        dispatchThread.start();
        dispatcher = new FrameQueryDispatcher(dispatchThread.getLooper());
        queryMap = new HashMap<>();
        dispatcher.addCallback(this);
    }
}
