package app.datareport;

import java.util.HashMap;
import java.util.Map;

/**
 * The session's identity fields (device, product, OS ...) that every report message carries.
 * Filled by ReportApi.initData/reportBaseInfo; {@link #waitForSize(int)} lets the uploader wait until
 * they are there.
 */
public final class ConfigCache {

    private static final HashMap<String, String> values = new HashMap<>();

    private ConfigCache() {
    }

    public static synchronized void init() {
        values.clear();
        ConfigCache.class.notifyAll();
    }

    public static synchronized void put2(String key, String value) {
        values.put(key, value == null ? "" : value);
        ConfigCache.class.notifyAll();
    }

    /** The value, or "" when the key is not there. */
    public static synchronized String get(String key) {
        String v = values.get(key);
        return v == null ? "" : v;
    }

    public static synchronized int size() {
        return values.size();
    }

    public static synchronized void copyTo(Map<String, String> target) {
        target.putAll(values);
    }

    public static synchronized void clear() {
        values.clear();
    }

    /** Blocks until the cache holds at least count entries. */
    public static synchronized void waitForSize(int count) throws InterruptedException {
        while (values.size() < count) {
            ConfigCache.class.wait();
        }
    }
}
