/*
 * Resource group whose children are narrowed to LabeledItem entries.
 */
package menu.model;

import java.util.List;

import app.resource4.ResourceGroup2;

public interface ItemGroup extends ResourceGroup2 {

    @Override
    List<? extends LabeledItem> getChildren();

}
