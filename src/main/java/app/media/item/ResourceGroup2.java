/*
 * Group resource whose children are ResourceItem values, with lookup by item id.
 */
package app.media.item;

import java.util.List;

import resource.GroupResource;

public interface ResourceGroup2 extends GroupResource {
    @Override
    List<? extends ResourceItem> getChildren();

    ResourceItem getItemById(String id);
}
