/*
 * Collects the @JsonField fields of a class and its superclasses into a map keyed by field name,
 * makes each accessible, and caches the map per class so later calls skip reflection.
 */
package json;

import java.lang.reflect.Field;
import java.util.HashMap;

/** The fields of a class marked @JsonField, by name, read once per class through AnnotationCache. */
public final class JsonReflector {

    /** One marked field. */
    public static class FieldInfo {
        public final Field field;
        public final String name;

        public FieldInfo(Field field) {
            this.field = field;
            this.name = field.getName();
            // Access is opened once here, so later reads and writes through this field skip the
            // language access checks.
            field.setAccessible(true);
        }
    }

    private JsonReflector() {
    }

    public static HashMap<String, FieldInfo> getFields(Class<?> clazz) {
        if (AnnotationCache.hasCache(clazz)) return AnnotationCache.getCache(clazz);
        HashMap<String, FieldInfo> map = new HashMap<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // The walk goes from the subclass upward, so the first field seen under a name
                // wins and hides any superclass field with the same name.
                if (f.isAnnotationPresent(JsonField.class) && !map.containsKey(f.getName())) {
                    map.put(f.getName(), new FieldInfo(f));
                }
            }
        }
        AnnotationCache.putCache(clazz, map);
        return map;
    }
}
