/*
 * A resource that wraps the info of a single item.
 */
package app.resource4;

public interface ResourceWithEntry extends ResourceBase {
    ResourceItemInfo getResource();
}
