package media;

import java.lang.reflect.Method;

/**
 * Calls a static factory method of a codec implementation class that may not be present.
 */
public final class CodecLoader {

    /** Returns the method's result, or null when the class or method is missing or throws. */
    public static Object invoke(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }

    private CodecLoader() {
    }
}
