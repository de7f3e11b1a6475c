/*
 * Caches the FieldInfo map built for each class, keyed by class name, so that reflection is done
 * once per class.
 */
package json;

import java.util.HashMap;
import java.util.Map;

public class AnnotationCache {

    public static final Map<String, HashMap<String, JsonReflector.FieldInfo>> cache = new HashMap<>();

    public static boolean hasCache(Class<?> clazz) {
        // A key stored with a null map still counts as uncached.
        return cache.containsKey(clazz.getName()) && cache.get(clazz.getName()) != null;
    }

    public static HashMap<String, JsonReflector.FieldInfo> getCache(Class<?> clazz) {
        return cache.get(clazz.getName());
    }

    public static void putCache(Class<?> clazz, HashMap<String, JsonReflector.FieldInfo> map) {
        cache.put(clazz.getName(), map);
    }
}
