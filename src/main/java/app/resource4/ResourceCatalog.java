/*
 * A list of resources that can be looked up by id or index, or filtered to the visible ones. A
 * resource file can also be installed into a target directory, which returns the resulting
 * resource.
 */
package app.resource4;

import java.io.File;
import java.util.List;

public interface ResourceCatalog {
    interface OnCatalogLoadedListener {
        void onCatalogLoaded(ResourceCatalog catalog);
    }

    interface OnCatalogChangedListener {
        void onCatalogChanged(ResourceCatalog catalog);
    }

    List getResources();

    ResourceBase findResourceById(String id);

    ResourceBase getResourceAt(int index);

    List<? extends ResourceBase> getVisibleResources(boolean recursive);

    int getResourceCount();


    ResourceBase installResource(File filePath, File targetDir, ResourceNode node);

}
