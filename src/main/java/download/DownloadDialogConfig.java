package download;

/**
 * Whether a material download shows the download (ad) dialog while it runs. The lite edition has
 * no downloads behind an ad dialog switched off, so it is shown.
 */
public final class DownloadDialogConfig {
    private static boolean enabled = true;

    private DownloadDialogConfig() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
