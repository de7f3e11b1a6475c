/*
 * One local resource backed by a directory. The constructor checks that the resource path is a
 * non-empty directory and keeps its first subdirectory as the content directory, which
 * getTargetPath returns. In debug builds a missing or empty path throws; otherwise the constructor
 * returns with contentDir still null, and a directory with no subdirectory throws in any build.
 * getFilePath resolves the thumbnail path, falling back to a file ending in thumb.png.
 */
package app.resource.assets;

import com.soldaza.phone.business.resource.impl.common.CommonResource;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import config.DebugConfig;
import menu.model.LabeledItem;

import java.io.File;

public final class LocalResource2 extends CommonResource implements LabeledItem
{
    public File contentDir;

    public LocalResource2(String localId, int level, String path, ResourceConfig.Item item, ResourceLanguageDelegate languageDelegate) throws Exception
    {
        super(localId,level, path, item, languageDelegate);
        File directory = new File(this.getPath());
        if (!directory.exists() || !directory.isDirectory())
        {
            if(DebugConfig.isDebug())
            {
                throw new Exception("data is not a directory!请检查资源包文件是否合法。");
            }
            return;
        }
        File[] subDirs = directory.listFiles();
        if (subDirs == null || subDirs.length <= 0)
        {
            if(DebugConfig.isDebug())
            {
                throw new Exception("data directory is empty!请检查资源包文件是否合法。");
            }
            return;
        }

        // Stops at the first subdirectory that listFiles returns; that order is not specified, so
        // with several subdirectories the choice depends on the file system.
        for (File item2 : subDirs)
        {
            if (item2.isDirectory())
            {
                this.contentDir = item2;
                break;
            }
        }
        if (this.contentDir == null)
        {
            throw new Exception("mFile directory is empty!请检查资源包文件是否合法。");
        }
    }
    @Override
    public String getLabel()
    {
        // Appending an empty string turns a null name into the text "null" instead of returning
        // null.
        return  getConfigItem().getName()+"";
    }

    @Override
    public String getFilePath()
    {
        String path = getResourceDir() + "/" + getConfigItem().getThumbnail();
        // Example: for a/thumb.png?v=1 the last dot comes before the question mark, so everything
        // from ? on is removed, leaving a/thumb.png; with no ? the value of l2 is -1 and nothing
        // is cut.
        int l1 = path.lastIndexOf("."), l2 = path.lastIndexOf("?");
        // cut off a query part that follows the extension
        if (l1 < l2)
        {
            path = path.substring(0, l2);
        }
        File file = new File(path);
        if (file.exists())
        {
            return path;
        }
        // When the exact file is missing, the thumbnail's own directory is listed instead.
        File[] fileList = file.getParentFile().listFiles();
        if (fileList == null || fileList.length == 0)
        {
            return null;
        }

        // fall back to any thumbnail in the same directory
        for (File f : fileList)
        {
            if (f.getName().endsWith("thumb.png"))
            {
                return f.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Returns the subdirectory chosen in the constructor.
     */
    @Override
    public String getTargetPath()
    {
        return this.contentDir.getPath();
    }
}
