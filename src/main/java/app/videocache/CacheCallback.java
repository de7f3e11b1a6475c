/*
 * Listener contract for clearing query records, idling, and removing single keys.
 */
package app.videocache;

public interface CacheCallback {

    /**
     * 清空
     */
    void clearQueryCache();

    /**
     * 空闲中
     */
    void onIdle();

    /**
     * 清除key
     */
    void removeKey(String key);
}
