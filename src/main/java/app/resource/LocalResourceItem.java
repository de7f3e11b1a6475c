package app.resource;

import app.cloud.CloudResource;

/**
 * An installed item of a local resource group (e.g. a bundled text style), keyed by its only key.
 */
public interface LocalResourceItem extends CloudResource {
    String getOnlyKey();
}
