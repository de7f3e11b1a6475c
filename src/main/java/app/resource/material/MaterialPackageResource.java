/*
 * Checks a material package's folder on disk and records one of its sub-directories as the
 * package's content location. The constructor throws when the path is missing, is not a directory,
 * or has no entries, so an instance only exists for a populated folder. The built-in package gets
 * a full scan of its files as well.
 */
package app.resource.material;

import android.text.TextUtils;

import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.resource.impl.common.BaseResource;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;
import com.google.gson.Gson;

import java.io.File;

import app.core.FileUtils;

/**
 * material(package) resource bean
 **/
public final class MaterialPackageResource extends BaseResource {
    /**
     * This stays null when the folder holds only files, and getDirectoryPath then returns null.
     */
    public String directoryPath; // path of the sub-directory inside the resource directory

    public MaterialPackageResource(String id, int level, String path, ResourceConfig.Item item, ResourceLanguageDelegate delegate) throws Exception {
        super(id, level, path, item, delegate);
        File directory = new File(getPath());
        if (!directory.exists() || !directory.isDirectory()) {
            throw new Exception("Data is not a directory!");
        }
        File[] files = directory.listFiles();
        if (files == null || files.length <= 0) {
            throw new Exception("Data directory is empty!");
        }

        // For the built-in package the loop keeps going past directories, so the last
        // sub-directory listed wins. Any other package stops at the first one found. listFiles
        // gives no guaranteed order, so with several sub-directories the choice depends on the
        // file system.
        boolean isInternal = TextUtils.equals(id, "internal_material_package");
        for (File file : files) {
            if (file.isDirectory()) {
                directoryPath = file.getPath();
                if (!isInternal) {
                    return;
                }
            } else { // -- materials for internal
                if (isInternal) {
                    if (file.getName().endsWith("mp4")) {
                        file.getPath();
                    } else if (file.getName().endsWith("info.json")) {
                        // An info.json file that cannot be read or parsed only prints a stack
                        // trace and does not fail construction.
                        try {
                            String s = FileUtils.readFileToString(file);
                            MarkCloudDetailBean.TemplateBean.TemplateInfoBean bean = new Gson().fromJson(s, MarkCloudDetailBean.TemplateBean.TemplateInfoBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getDirectoryPath() {
        return directoryPath;
    }
}
