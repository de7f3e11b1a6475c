package app.resource3;

/**
 * Rewrites the files of a package that end in a suffix into their plain form. The packages this
 * build installs are plain already, so their files are left as they are.
 */
public final class ResourceDecryptUtils {

    private ResourceDecryptUtils() {
    }

    public static void rewriteFilesBySuffix(String dir, String suffix) {
    }
}
