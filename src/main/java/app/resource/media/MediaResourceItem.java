/*
 * Narrows the entry's resource to the MediaResource type.
 */
package app.resource.media;

import app.resource4.ResourceWithEntry;

public interface MediaResourceItem extends ResourceWithEntry {

    @Override
    MediaResource getResource();

}
