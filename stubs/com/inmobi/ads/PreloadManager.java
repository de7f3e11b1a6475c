// Stand-in for the InMobi ads SDK (not served): no fill.
package com.inmobi.ads;

/** Fetches (preload) and then loads an ad; here each step reports no fill to the ad's listener. */
public class PreloadManager {
    private final Runnable onPreload;
    private final Runnable onLoad;

    PreloadManager(Runnable onPreload, Runnable onLoad) {
        this.onPreload = onPreload;
        this.onLoad = onLoad;
    }

    public void preload() {
        onPreload.run();
    }

    public void load() {
        onLoad.run();
    }
}
