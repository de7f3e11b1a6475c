/*
 * Builds ReflectiveCall instances. The static create goes through the shared public DEFAULT
 * instance, so replacing DEFAULT changes what create returns.
 */
package app.reflect;

public class ReflectiveCalls {
    public static ReflectiveCalls DEFAULT = new ReflectiveCalls();

    public static ReflectionUtils.ReflectiveCall create(Object target, String methodName) {
        return DEFAULT.newCall(target, methodName);
    }

    public ReflectionUtils.ReflectiveCall newCall(Object target, String methodName) {
        return new ReflectionUtils.ReflectiveCall(target, methodName);
    }
}
