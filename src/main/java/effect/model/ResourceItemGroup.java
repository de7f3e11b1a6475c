/*
 * A resource group whose children are narrowed to ResourceItem, with a lookup of one item by its
 * id.
 */
package effect.model;

import java.util.List;

import app.resource4.ResourceGroup2;

public interface ResourceItemGroup extends ResourceGroup2 {
    @Override
    List<? extends ResourceItem> getChildren();

    ResourceItem getItemById(String itemId);
}
