/*
 * Motion resource item that can only be created when its package holds a non-empty Data directory.
 * Its config path points at an XML file inside that directory named after the item.
 */
package app.resource.catalog;

import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import java.io.File;

public final class MotionResource extends com.soldaza.phone.business.resource.impl.common.CommonResourceItem implements app.resource.local.LocalResource2 {

    public MotionResource(String packagePath, int level, String groupPath, ResourceConfig.Item item, ResourceLanguageDelegate delegate) throws Exception {
        super(packagePath, level, groupPath, item, delegate);

        // Checked after super so getPath() is already set; any failed check throws, and that
        // exception comes out of LocalResourceGroup.createLocalItem.
        File dataDir = new File(getPath() + "/Data");
        if (!dataDir.exists() || !dataDir.isDirectory()) {
            throw new Exception("Data is not a directory!");
        }

        File[] dataItems = dataDir.listFiles();
        if (dataItems == null || dataItems.length <= 0) {
            throw new Exception("Data directory is empty!");
        }
    }

    @Override
    public String getConfigPath() {
        return getPath() + File.separator + "Data" + File.separator
                + getItem() + ".xml";
    }

}
