/*
 * Converts between Kotlin KClass objects and Java Class objects. Each KClass argument is cast to
 * ClassBasedDeclarationContainer to reach its backing Java class.
 */
package reflect;

import kotlin.reflect.KClass;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Reflection;

public final class JvmClassesKt {

    /**
     * kClass must implement ClassBasedDeclarationContainer, or the cast throws ClassCastException.
     */
    public static final <T> Class<T> getJavaClass(KClass<T> kClass) {
        return (Class<T>) ((ClassBasedDeclarationContainer) kClass).getJClass();
    }

    /**
     * Returns the boxed form of a primitive class: int gives Integer.class and void gives
     * Void.class. A non-primitive class is returned unchanged at the first check.
     */
    public static final <T> Class<T> getJavaObjectType(KClass<T> kClass) {
        Class jClass = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (!jClass.isPrimitive()) {
            return jClass;
        }
        if ("void".equals(jClass.getName())) {
            jClass = Void.class;
        } else if ("int".equals(jClass.getName())) {
            jClass = Integer.class;
        }else if ("byte".equals(jClass.getName())) {
            jClass = Byte.class;
        } else if ("short".equals(jClass.getName())) {
            jClass = Short.class;
        } else if ("float".equals(jClass.getName())) {
            jClass = Float.class;
        } else if ("double".equals(jClass.getName())) {
            jClass = Double.class;
        } else if ("long".equals(jClass.getName())) {
            jClass = Long.class;
        } else if ("boolean".equals(jClass.getName())) {
            jClass = Boolean.class;
        } else if ("char".equals(jClass.getName())) {
            jClass = Character.class;
        }
        return jClass;
    }

    public static final <T> KClass<T> toKotlinClass(Class<T> jClass) {
        // Reflection.getOrCreateKotlinClass supplies the KClass, which is cast to the caller's
        // type.
        return (KClass<T>) Reflection.getOrCreateKotlinClass(jClass);
    }
}
