/*
 * Reflection helpers that look up a declared field by name, starting at an object's runtime class
 * and climbing its superclasses, and then write the field.
 */
package app.util2;

import java.lang.reflect.Field;

public final class ReflectionUtil {
    /**
     * The clazz argument is an instance; the search starts at its runtime class, so a field in a
     * subclass shadows one of the same name higher up. The loop stops before Object. Each class
     * that lacks the field prints a stack trace, and null is returned if no class has it.
     */
    public static Field findField(Object clazz, String name) {
        Field field = null;
        Class<?> tempClass;
        for (tempClass = clazz.getClass(); tempClass != Object.class; tempClass = tempClass.getSuperclass()) {
            try {
                field = tempClass.getDeclaredField(name);
                return field;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return field;

    }

    public static void setFieldValue(Object object, String fieldName, Object value) {
        // A missing field is ignored. setAccessible lets private fields be written, and access or
        // type errors are printed rather than thrown.
        Field field = findField(object, fieldName);
        if (field != null) {
            try {
                field.setAccessible(true);
                field.set(object, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
