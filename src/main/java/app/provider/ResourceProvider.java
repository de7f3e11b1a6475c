/*
 * Interface for querying, removing and registering Named entries; ProviderHolder supplies an
 * EventStore as its implementation.
 */
package app.provider;

import java.util.List;

public interface ResourceProvider {
    List<? extends Named> query(String path, int flag);
    void remove(Named named);
    void register(String name, String path, String id, String key);
}
