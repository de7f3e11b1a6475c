/*
 * Narrows the app.resource4 group's children to this package's ResourceItem.
 */
package app.resource.tree;

import java.util.List;

public interface ResourceGroup2 extends app.resource4.ResourceGroup2 {

    @Override
    List<? extends ResourceItem> getChildren();

}
