/*
 * Edition gating with fixed flags: this build counts as lite and not full, and lite is the default
 * edition.
 */
package app.check;

public class EditionChecker {
    /**
     * Because isLiteEdition is true and isFullEdition is false, "lite" gives false, "full" gives
     * true, and any other value, null included, gives true.
     */
    public static boolean isEditionAllowed(String edition) {
        if ("lite".equals(edition)) {
            return !isLiteEdition();
        } else if ("full".equals(edition)) {
            return !isFullEdition();
        }
        return true;
    }

    public static boolean isLiteEdition() {
        return true;
    }

    public static boolean isFullEdition() {
        return false;
    }

    public static String getDefaultEdition() {
        return "lite";
    }
}
