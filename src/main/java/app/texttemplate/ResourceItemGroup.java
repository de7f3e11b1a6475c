package app.texttemplate;

import java.util.List;

import model.resource.ResourceItem;

/**
 * An installed package of text templates.
 */
public interface ResourceItemGroup extends effect.model.ResourceItemGroup {

    /** The template of this package with that item key (its only key), or null. */
    default ResourceItem getItem(String itemKey) {
        List<?> children = getChildren();
        if (children == null || itemKey == null) {
            return null;
        }
        for (Object child : children) {
            if (child instanceof ResourceItem && itemKey.equals(((ResourceItem) child).getOnlyKey())) {
                return (ResourceItem) child;
            }
        }
        return null;
    }
}
