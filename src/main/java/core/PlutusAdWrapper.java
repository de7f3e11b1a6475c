package core;

import ad.adapter.MinovikAdWrapper;
import app.ad.instance.AdInstance;

/**
 * The ad that listeners receive for a loaded instance.
 */
public class PlutusAdWrapper extends MinovikAdWrapper {
    public PlutusAdWrapper(AdInstance adInstance) {
        super(adInstance);
    }
}
