package app.ad.format;

/**
 * The ad formats named in the impression-revenue events, and whether those events are sent.
 */
public final class AdFormat {
    /** Impression-revenue events are sent (Firebase "Ad_Impression_Revenue"). */
    public static boolean enabled = true;

    private AdFormat() {
    }

    public enum AdFormatSplash {
        BANNER("Banner"), MREC("MREC"), INTER("Interstitial"), NATIVE("Native"),
        REWAED_INTERSTITIAL("Rewarded Interstitial"), REWARDED("Rewarded"), SPLASH("App Open");

        public final String formatName;

        AdFormatSplash(String formatName) {
            this.formatName = formatName;
        }
    }
}
