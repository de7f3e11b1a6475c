/*
 * A resource group whose type is fixed at 3.
 */
package app.resource4;
import app.resource.tree2.ResourceGroup;

public interface ResourceCategory extends ResourceGroup {
    @Override
    default int getType() {
        return 3;
    }
}
