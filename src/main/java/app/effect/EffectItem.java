/*
 * Describes one effect entry, with a type code, search key and local directory and thumbnail
 * paths.
 */
package app.effect;

import app.resource4.GroupResourceEntry;

public interface EffectItem extends GroupResourceEntry {

    int getEffectType();

    String getSearchKey();

    String getLocalDir();

    String getLocalThumbnail();
}
