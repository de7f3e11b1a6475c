/*
 * A resource that can exist only if its Data subfolder is a non-empty directory; the constructor
 * throws otherwise, so every built instance points at a folder that held files when it was
 * checked.
 */
package app.market5;

import app.tree.TreeItem;

import com.soldaza.phone.business.resource.impl.common.CommonResource;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import java.io.File;

/**
 * 要求Data文件夹
 */
public final class DataDirResource extends CommonResource implements TreeItem {

    public DataDirResource(String name, int level, String path, ResourceConfig.Item config, ResourceLanguageDelegate delegate) throws Exception{
        super(name, level, path, config, delegate);
        File file = new File(getTargetPath());
        if(file.exists() && file.isDirectory()){
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, so a null array is treated like an empty
            // folder and both end in an exception.
            if(files == null || files.length <= 0){
                throw  new Exception("Data directory is empty!");
            }
        }else{
            throw new Exception("Data is not a directory!");
        }
    }

    @Override
    public String getTargetPath() {
        // Example: base path /sdcard/res gives /sdcard/res/Data, the folder the constructor
        // checks.
        return getPath() + "/Data";
    }

}
