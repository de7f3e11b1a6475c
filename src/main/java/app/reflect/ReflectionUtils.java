/*
 * Finds and calls methods by name through reflection. findMethod walks from a class up its
 * superclass chain. ReflectiveCall gathers a method name plus parameter types and arguments in
 * matching order. Its invoke looks the method up on the target's class, or on a class set by
 * ofClass, and calls it on the target, or with no receiver when marked static.
 */
package app.reflect;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils {
    // Looks the method up on the class and then on each superclass in turn
    public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        while (clazz != null) {
            try {
                return clazz.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException noSuchMethodException) {
                clazz = clazz.getSuperclass();
            }
        }
        // Reached when no class up to Object declares a method with exactly these parameter types;
        // the exception carries no message.
        throw new NoSuchMethodException();
    }

    public static class ReflectiveCall {
        public final List<Object> arguments;

        public boolean isStatic;

        public final String methodName;

        public final List<Class<?>> parameterTypes;

        public final Object target;

        public Class<?> targetClass;

        public boolean accessible;

        /**
         * The class searched is the target's runtime class. With a null target it stays null until
         * ofClass sets one; otherwise findMethod throws at once.
         */
        public ReflectiveCall(Object targetObject, String name) {
            target = targetObject;
            methodName = name;
            parameterTypes = new ArrayList();
            arguments = new ArrayList();
            if (targetObject != null) {
                targetObject = targetObject.getClass();
            } else {
                targetObject = null;
            }
            targetClass = (Class)targetObject;
        }

        /**
         * Types and values are appended together, so the order of addArgument calls sets the
         * parameter order of the method looked up.
         */
        public <T> ReflectiveCall addArgument(Class<T> type, T value) {
            parameterTypes.add(type);
            arguments.add(value);
            return this;
        }

        /**
         * Marks the call static, so invoke searches the given class and passes null as the
         * receiver instead of the target.
         */
        public ReflectiveCall ofClass(Class<?> type) {
            isStatic = true;
            targetClass = type;
            return this;
        }

        public Object invoke() throws Exception {
            Class[] emptyTypes = new Class[parameterTypes.size()];
            Class[] types = parameterTypes.toArray(emptyTypes);
            Method method = ReflectionUtils.findMethod(targetClass, methodName, (Class<?>[])types);
            // getDeclaredMethod also returns non-public methods; this flag lets those be called.
            if (accessible)
                method.setAccessible(true);
            Object[] values = arguments.toArray();
            if (isStatic)
                return method.invoke(null, values);
            return method.invoke(target, values);
        }
    }
}
