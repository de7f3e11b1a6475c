/*
 * Lazily creates one EventStore as the ResourceProvider on the first getProvider call; if the
 * public field was assigned beforehand, that value is returned instead.
 */
package app.provider;

import app.events.EventStore;

public class ProviderHolder {
    public static ResourceProvider provider;
    public static ResourceProvider getProvider() {
        if (provider == null){
            provider = new EventStore();
        }
        return provider;
    }
}
