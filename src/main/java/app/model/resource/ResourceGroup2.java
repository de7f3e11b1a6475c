package app.model.resource;

import com.calnonex.component.base.component.res.LocalResource;

import java.io.File;

import app.resource4.ResourceBase;
import app.resource4.ResourceCatalog;
import app.resource4.ResourceNode;
import app.resource4.ResourceNodeFactory;

/**
 * A catalog of installed single-file resources (fonts): a file is added as a package of its own
 * and found again by its id or only key.
 */
public interface ResourceGroup2 extends ResourceCatalog, ResourceNodeFactory, model.resource.ResourceGroup2 {
    LocalResource getResource(String key);

    ResourceBase addLocalResource(File file, File targetDir, ResourceNode node);

    void setLoaded(boolean loaded);
}
