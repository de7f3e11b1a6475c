package app.resource6;

import app.resource4.ResourceWithEntry;

public interface ResourceHolder extends ResourceWithEntry {
    /**
     * Narrows the inherited return type so holders in this package always yield a Resource2.
     */
    @Override
    Resource2 getResource();

    String getOnlyKey();

    /** The market bean of the package, as JSON. */
    String getMarketBeanJson();
}
