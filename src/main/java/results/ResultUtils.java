package results;

import kotlin.Result;
import kotlin.ResultKt;

/**
 * Java side of kotlin.Result: a failed result holding a throwable, and the throwable read back.
 */
public final class ResultUtils {
    private ResultUtils() {
    }

    public static Object wrap(Throwable throwable) {
        return ResultKt.createFailure(throwable);
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
