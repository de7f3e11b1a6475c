/*
 * Holds one process-wide debug switch in a public static field. assertCondition throws
 * AssertionError for a false condition only while that switch is on.
 */
package app.util6;

public class DebugFlags {

    public static void assertCondition(boolean condition) {
        if (isDisabled()) {
            return;
        }
        if (!condition) {
            throw new AssertionError();
        }
    }



    public static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !enabled;
    }

    public static void setEnabled(boolean enabled) {
        DebugFlags.enabled = enabled;
    }

}
