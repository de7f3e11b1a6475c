/*
 * Combines a resource catalog, a group resource factory and a cloud resource source into one type
 * that adds no members.
 */
package app.model;

import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceCatalog;

public interface StickerItem extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {
}
