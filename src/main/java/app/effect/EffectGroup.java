/*
 * Describes a resource group of effect items, with a group key, slug and category id.
 */
package app.effect;

import java.util.List;

import app.resource4.ResourceGroup2;

public interface EffectGroup extends ResourceGroup2 {
    @Override
    List<? extends EffectItem> getChildren();

    String getGroupKey();

    List<? extends EffectItem> getItems();

    String getSlug();

    String getCategoryId();
}
