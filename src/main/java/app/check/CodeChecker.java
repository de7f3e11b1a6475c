/*
 * Static predicates on integer codes: isKnownCode accepts exactly 103, 105 or 106 by combining the
 * three equality checks, and isCodeAboveLimit is true only for values strictly greater than 1000.
 */
package app.check;

public class CodeChecker {
    public static boolean isKnownCode(int code) {
        return isCode103(code) || isCode106(code) || isCode105(code);
    }

    public static boolean isCodeAboveLimit(int code) {
        return code > 1000;
    }

    public static boolean isCode106(int code) {
        return code == 106;
    }

    public static boolean isCode103(int code) {
        return code == 103;
    }

    public static boolean isCode105(int code) {
        return code == 105;
    }
}
