/*
 * A resource group that also carries package info, with its type fixed at 0.
 */
package app.resource4;
import app.resource.tree2.ResourceGroup;

public interface ResourceFolder extends ResourceGroup, ResourcePackageInfo {

    @Override
    default int getType() {
        return 0;
    }
}
