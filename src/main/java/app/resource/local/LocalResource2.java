package app.resource.local;

import app.resource4.GroupResourceEntry;

/**
 * One item of a local (motion) resource group, with the path of its config.
 */
public interface LocalResource2 extends GroupResourceEntry, app.resource.LocalResourceItem {
    String getConfigPath();
}
