package app.cloud;

import java.util.List;

/**
 * A downloaded resource group (the result of a group download): its items, found by slug.
 */
public interface CloudResourceGroup {
    List<? extends CloudResource> getItems();

    default CloudResource findBySlug(String slug) {
        List<? extends CloudResource> items = getItems();
        if (items == null || slug == null) {
            return null;
        }
        for (CloudResource item : items) {
            if (item != null && slug.equals(item.getSlug())) {
                return item;
            }
        }
        return null;
    }
}
