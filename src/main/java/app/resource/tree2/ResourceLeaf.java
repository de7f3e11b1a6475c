/*
 * Type for the entries of a ResourceGroup; it adds nothing to GroupResourceEntry.
 */
package app.resource.tree2;

import app.resource4.GroupResourceEntry;

public interface ResourceLeaf extends GroupResourceEntry {
}
