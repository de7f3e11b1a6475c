/*
 * Marker type tying tree items to GroupResourceEntry; it adds no members.
 */
package app.resource.tree;

import app.resource4.GroupResourceEntry;

public interface ResourceItem extends GroupResourceEntry {
}
