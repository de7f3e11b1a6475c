/*
 * Static argument and state checks that throw on null: checkSet throws IllegalStateException
 * naming the class's canonical name, while both checkNotNull overloads delegate to
 * Objects.requireNonNull and return the reference.
 */
package inject;

import java.util.Objects;

public final class Preconditions {

    public static <T> void checkSet(T nullableReference, Class<T> clazz) {
        if (nullableReference == null) {
            throw new IllegalStateException(clazz.getCanonicalName() +
                    " must be set");
        }
    }

    // 检测成员是否为null，throw NPE
    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    // 检测成员是否为null，throw NPE+ msg
    public static <T> T checkNotNull(T reference, String errorMessage) {
        return Objects.requireNonNull(reference, errorMessage);
    }
}
