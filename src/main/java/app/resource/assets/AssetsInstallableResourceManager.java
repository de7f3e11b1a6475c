/*
 * Installs a resource package by extracting a 7z archive into the target directory, trying one 7z
 * utility first and the Z7Extractor library second. If both fail, the partial output is deleted
 * and install throws. unpack saves the market config through ResourceManager, createManager builds
 * a LocalResourceFactory for a context, and the catalog getters give the group name, sort order
 * and resource list path.
 */
package app.resource.assets;

import app.log.LogDispatcher;
import app.resource3.ResourceManager;
import app.resource4.ResourceNode;

import com.soldaza.phone.business.resource.impl.database.DatabaseInstallException;
import com.hzy.lib7z.UnzipCallback;
import com.hzy.lib7z.Z7Extractor;
import com.cydelor.common.utils.SevenZUtils;

import app.marker.ResourceContext;
import app.core.FileUtils;
import menu.model.ItemCatalog;
import factory.BaseResourceFactory;

import java.io.File;

public final class AssetsInstallableResourceManager extends BaseResourceFactory<LocalResourceFactory> implements ItemCatalog
{
    /**
     * Set only by the success callback of extractWithZ7 and read as soon as extractFile returns.
     */
    public boolean extracted;
    /**
     * Returns true or throws; it never returns false.
     */
    @Override
    public boolean install(File resFile, File targetDir, ResourceNode resourceNode) throws DatabaseInstallException
    {
        boolean suc = extract7z(resFile.getAbsolutePath(), targetDir.getAbsolutePath());
        LogDispatcher.debug("AssetsInstallableResourceManager", "extract7z suc: " + suc);
        if(!suc){
            // 资源解压失败，清除已经解压的内容
            FileUtils.delete(targetDir);
            throw new DatabaseInstallException(100);
        }
        return suc;
    }

    /**
     * Passes the file, route prefix, description and retry count to the shared ResourceManager
     * along with false; resourceName is not forwarded.
     */
    @Override
    public void unpack(File resFile, String resourceName, String routePrefix, String operationDescription, int tries) throws Exception
    {
        ResourceManager.getInstance().saveMarketConfig(resFile, routePrefix, operationDescription, false,tries);
    }

    /**
     * Returns null instead of throwing when the group cannot be built from this context.
     */
    @Override
    public LocalResourceFactory createManager(ResourceContext resourceContext)
    {
        try
        {
            return new LocalResourceFactory(resourceContext);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * A return code of 0 from the first extractor counts as success; any other code falls back to
     * the second extractor with the same paths.
     */
    public final boolean extract7z(String sourceFilePath, String targetFilePath){
        int retCode = SevenZUtils.extract7z(sourceFilePath, targetFilePath, false);
        if(retCode == 0){
            return true;
        }
        return extractWithZ7(sourceFilePath, targetFilePath);
    }

    /**
     * The flag is reset before every run so that an earlier success cannot carry over; only
     * onSucceed sets it, so an error gives false.
     */
    public final boolean extractWithZ7(String sourceFilePath, String targetFilePath){
        extracted = false;
        Z7Extractor.getInstance().extractFile(sourceFilePath, targetFilePath, new UnzipCallback(){
            @Override
            public void onError(int errCode, String msg) {
                LogDispatcher.error("AssetsInstallableResourceManager", "extractFile onError : " + msg);
                super.onError(errCode, msg);
            }

            @Override
            public void onGetFileNum(int fileNum) {
                LogDispatcher.debug("AssetsInstallableResourceManager", "extractFile onGetFileNum: " + fileNum);
                super.onGetFileNum(fileNum);
            }

            @Override
            public void onProgress(String name, long size) {
                LogDispatcher.debug("AssetsInstallableResourceManager", "extractFile onProgress: " + size);
                super.onProgress(name, size);
            }

            @Override
            public void onStart() {
                LogDispatcher.debug("AssetsInstallableResourceManager", "extractFile onStart");
                super.onStart();
            }

            @Override
            public void onSucceed() {
                LogDispatcher.debug("AssetsInstallableResourceManager", "extractFile onSucceed");
                super.onSucceed();
                // Set after the base callback, so the flag turns true only on the success path.
                extracted = true;
            }
        });
        return extracted;
    }

    @Override
    public String getGroupName()
    {
        return "stickers_gx";
    }

    @Override
    public int getSortOrder()
    {
        return 25;
    }

    @Override
    public String getResourceListPath()
    {
        return "resources/stickers_gx/resources.json";
    }
}
