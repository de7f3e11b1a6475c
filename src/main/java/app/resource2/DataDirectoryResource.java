/*
 * Resource for a directory laid out around a Data folder. The constructor rejects the resource
 * unless getPath() is an existing, non-empty directory. getZipPath then picks a zip from the Data
 * subfolder. resolveRealPath decides whether the Data entry sits directly under path/item or one
 * level deeper, and renames the config item's folder and thumbnail when it is nested.
 */
package app.resource2;

import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;
import com.soldaza.phone.business.resource.impl.common.AbstractResource;

import app.log.LogDispatcher;

import java.io.File;

/**
 * Data 目录资源
 */
public final class DataDirectoryResource extends AbstractResource {
    public DataDirectoryResource(String groupName, int level, String basePath, ResourceConfig.Item item, ResourceLanguageDelegate delegate) throws Exception {
        super(groupName, level, basePath, item, delegate);

        // A missing path and a plain file are both rejected; the exception aborts construction and
        // reaches DataResourceGroup.createResource.
        File root = new File(getPath());
        if(!root.exists() || !root.isDirectory()){
            throw new Exception("Data is not a directory!");
        }
        File[] children = root.listFiles();
        // listFiles returns null on an I/O error, and that case is treated like an empty
        // directory.
        if(children == null || children.length <= 0){
            throw new Exception("Data directory is empty!");
        }
    }

    /**
     * The extension test is case-insensitive, so "a.ZIP" matches too.
     */
    public static boolean isZipFile(File file){
        return file.getName().toLowerCase().endsWith(".zip");
    }

    /**
     * Used as a FilenameFilter by method reference; dir is ignored and the substring test is
     * case-sensitive, so "MyData" matches but "data" does not.
     */
    public static boolean matchesDataFilter(File dir, String name) {
        return name.contains("Data");
    }

    @Override
    public String getZipPath() {
        File dataDir = new File(getPath(), "Data");
        // If Data is missing or is not a directory, listFiles returns null and so does this
        // method; with several zips, the first in listFiles order wins, and that order is
        // unspecified.
        File[] zips = dataDir.listFiles(DataDirectoryResource::isZipFile);
        if(zips != null && zips.length > 0){
            return zips[0].getAbsolutePath();
        }
        return null;
    }

    /**
     * Same test as matchesDataFilter, applied one level deeper to the entries of subdirectories.
     */
    public static boolean matchesDataDirFilter(File dir, String name) {
        return name.contains("Data");
    }

    @Override
    public String resolveRealPath(String path) {
        File realRoot = new File(path + File.separator + getItem());
        // A Data entry directly under path/item means the layout is flat, so path is returned
        // unchanged.
        File[] children = realRoot.listFiles(DataDirectoryResource::matchesDataFilter);
        if(children != null && children.length > 0){
            // 存在 Data 目录, 使用 path 作为真正路径
            return path;
        }
        // 不存在 Data 路径, 使用嵌套目录
        children = realRoot.listFiles();
        if(children == null || children.length == 0){
            // 不存在嵌套目录或根本就无子目录, 直接返回
            return path;
        }

        // Only the first subdirectory that holds a Data entry is used. Example: with path /res,
        // item A and /res/A/B/Data present, the folder name becomes B, the thumbnail becomes
        // B/thumb.png, and /res/A is returned as an absolute path.
        for (File d : children) {
            if(d.isDirectory()){
                // 查找含有 Data 的子目录, 并以其名称更新资源项
                File[] subChildren = d.listFiles(DataDirectoryResource::matchesDataDirFilter);
                if(subChildren != null && subChildren.length > 0){
                    LogDispatcher.warn("1718test" , "getRealPath: file == "+d.getAbsolutePath());
                    // The config item is left untouched when the nested folder already has the
                    // item's name.
                    if(!d.getName().equals(getItem())) {
                        getConfigItem().setFolderName(d.getName());
                        getConfigItem().setThumbnail(d.getName() + File.separator + "thumb.png");
                    }
                    return realRoot.getAbsolutePath();
                }
            }
        }
        // Reached when no subdirectory contains a Data entry.
        return path;
    }
}
