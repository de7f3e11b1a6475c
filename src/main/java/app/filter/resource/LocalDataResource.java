/*
 * Filter resource backed by a local "Data" folder under the resource path. The constructor rejects
 * it unless that folder exists and has at least one entry.
 */
package app.filter.resource;

import app.resource.model.Resource2;

import com.soldaza.phone.business.resource.impl.common.BaseResource;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import java.io.File;

public final class LocalDataResource extends BaseResource implements Resource2 {

    public LocalDataResource(String id, int level, String rootPath, ResourceConfig.Item item, ResourceLanguageDelegate languageDelegate) throws Exception {
        super(id, level, rootPath, item, languageDelegate);

        // getTargetPath relies on getPath, which the super constructor has already set. For a path
        // "/r/f" the checked folder is "/r/f/Data".
        File file = new File(this.getTargetPath());
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // A null from listFiles (an I/O error) is treated the same as an empty folder.
            if (files == null || files.length <= 0) {
                throw new Exception("Data directory is empty!");
            }
        } else {
            throw new Exception("Data is not a directory!");
        }
    }

    @Override
    public String getTargetPath() {
        return this.getPath() + "/Data";
    }
}
