/*
 * Resource entry whose path must be an existing, non-empty directory. The constructor scans that
 * directory's entries to fill directory, which getTargetPath returns. For any source other than
 * "internal_template_preset", the first subdirectory found ends the scan. For that internal source
 * the scan continues, so the last subdirectory wins and each info.json is parsed.
 */
package app.template2;

import android.text.TextUtils;

import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.resource.impl.common.CommonResource;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;
import com.google.gson.Gson;

import java.io.File;

import app.core.FileUtils;
import app.tree.TreeItem;

public final class PresetResource extends CommonResource implements TreeItem {

    public PresetResource(String sourceKey, int level, String path, ResourceConfig.Item config, ResourceLanguageDelegate languageParser) throws Exception {
        super(sourceKey, level, path, config, languageParser);
        File file = new File(getPath());
        if (!file.exists() || !file.isDirectory()) {
            throw new Exception("Data is not a directory!");
        }
        File[] files = file.listFiles();
        // listFiles returns null on an I/O error, and that case is treated the same as an empty
        // directory.
        if (files == null || files.length <= 0) {
            throw new Exception("Data directory is empty!");
        }
        boolean internalTemplate = TextUtils.equals(sourceKey, "internal_template_preset");
        // File.listFiles guarantees no order, so which subdirectory counts as first or last
        // depends on the file system.
        for (File f : files) {
            if (f.isDirectory()) {
                directory = f.getPath();
                if (!internalTemplate) {
                    return;
                }
            } else {
                if (internalTemplate) {
                    if (f.getName().endsWith("mp4")) {
                        f.getPath();
                    } else if (f.getName().endsWith("info.json")) {
                        try {
                            //解析info.json 到MarkCloudDetailBean.TemplateBean.TemplateInfoBean
                            String data = FileUtils.readFileToString(f);
                            Gson gson = new Gson();
                            // Parse and read errors are caught and printed, so a malformed
                            // info.json does not stop construction.
                            MarkCloudDetailBean.TemplateBean.TemplateInfoBean info = gson.fromJson(data, MarkCloudDetailBean.TemplateBean.TemplateInfoBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stays null when the directory has no subdirectory.
     */
    public String directory;

    @Override
    public String getTargetPath() {
        return directory;
    }
}
