/*
 * A resource group with a description and cover url, whose type is fixed at 4.
 */
package app.resource4;
import app.resource.tree2.ResourceGroup;

public interface ResourceCollection extends ResourceGroup {

    @Override
    default int getType() {
        return 4;
    }

    String getDescription();

    String getCoverUrl();

}
