/*
 * Per-frame-time failure tally held in a concurrent map and compared against a fixed maximum.
 */
package app.videocache;

import java.util.concurrent.ConcurrentHashMap;

public class FrameFailCounter {

    /**
     * 失败次数上限
     */
    public final int maxFailures;
    /**
     * 失败map集合
     */
    public final ConcurrentHashMap<Long,Integer> counts;

    public FrameFailCounter(int maxFailures){
        this.maxFailures = maxFailures;
        counts = new ConcurrentHashMap<>();
    }


    /**
     * +1
     */
    public void increment(Long key){
        Integer value = counts.get(key);
        if( null==value ){
            counts.put(key,1);
        } else {
            counts.put(key,++value);
        }
    }

    /**
     * 获取次数
     */
    public int getCount(Long key){
        Integer val = counts.get(key);
        // A frame time that was never incremented counts as zero.
        return null==val?0:val;
    }

    /**
     * 判断是否超过次数
     */
    public boolean exceedsLimit(Long key){
        // A null key never counts as exceeded; with maxFailures of 0 or less any non-null key
        // does, even one never seen.
        if( null==key )
            return false;
        return getCount(key)>=maxFailures;
    }

}
