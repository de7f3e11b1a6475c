/*
 * Represents a text template stored as a directory. Construction checks that its Data folder
 * exists and is not empty, and the lookups build paths to Data, to Font and to the first MP4
 * inside Data.
 */
package app.resource5;

import com.soldaza.phone.business.resource.impl.common.BaseResourceItem;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import java.io.File;

import model.resource.ResourceItem;

public final class TextTemplateResource extends BaseResourceItem implements ResourceItem {


    public TextTemplateResource(String uuid, int source, String path, ResourceConfig.Item bean, ResourceLanguageDelegate textDelegate) throws Exception {
        super(uuid, source, path, bean,textDelegate);
        // Throws when the Data folder is missing, is not a directory, is empty or cannot be
        // listed, so every constructed instance had at least one entry there when created.
        final File data = new File(getPath() + "/Data");
        boolean bad = !data.exists() || !data.isDirectory();
        if (bad) {
            throw new Exception("Data is not a directory!");
        }
        final File[] files = data.listFiles();
        bad = files == null || files.length <= 0;
        if (bad) {
            throw new Exception("Data directory is empty!");
        }
    }


    @Override
    public String findVideoFile() {
        final File data = new File(getDataPath());
        final File[] files = data.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".mp4")) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    @Override
    public String getDataPath() {
        return getPath() + "/Data";
    }

    @Override
    public String getFontPath() {
        return getPath() + "/Font";
    }

}
