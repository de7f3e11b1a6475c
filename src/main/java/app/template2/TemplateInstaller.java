/*
 * Installs the template resource pack. It extracts a 7z archive into the destination, trying
 * SevenZUtils first and Z7Extractor second. If both fail, it deletes the destination and throws
 * DatabaseInstallException(100). On success it walks the extracted tree and rewrites the .aac and
 * .mp4 files in every subdirectory. createResource wraps PresetResourceFactory construction and
 * returns null on failure.
 */
package app.template2;

import app.log.LogDispatcher;
import app.resource4.ResourceNode;
import app.resource3.ResourceManager;

import app.marker.ResourceContext;

import com.soldaza.phone.business.resource.impl.database.DatabaseInstallException;
import com.hzy.lib7z.UnzipCallback;
import com.hzy.lib7z.Z7Extractor;
import com.cydelor.common.utils.SevenZUtils;

import app.core.FileUtils;

import java.io.File;

import app.tree.TreeRoot;
import factory.BaseResourceFactory;

public final class TemplateInstaller extends BaseResourceFactory<PresetResourceFactory> implements TreeRoot {

    @Override
    public boolean installResource2(File sourceFile, File destinationFile, ResourceNode resourceNode) throws DatabaseInstallException {
        //解压
        boolean extract7z = extract7z(sourceFile.getAbsolutePath(), destinationFile.getAbsolutePath());
        LogDispatcher.debug("AssetsInstallableResourceManager", "extract7z suc: " + extract7z);
        if (!extract7z) {
            FileUtils.deleteFile(destinationFile);
            throw new DatabaseInstallException(100);
        }
        //遍历处理解压目录中所有文件
        return handleDecompressedFiles(destinationFile.listFiles());
    }

    @Override
    public void decompressResource(File srcFile, String outputPath, String zipPassword, int type) throws Exception {
        // Delegates to ResourceManager, always passing true for the fourth argument.
        ResourceManager.getInstance().saveMarketConfig(srcFile, outputPath, zipPassword, true, type);
    }

    @Override
    public PresetResourceFactory createResource(ResourceContext logParams) {
        try {
            return new PresetResourceFactory(logParams);
        } catch (Exception ex) {
            LogDispatcher.error("AssetsInstallableResourceManager", "createResource failed: " + ex);
            // Callers must handle a null factory when construction throws.
            return null;
        }
    }

    /**
     * 是否已经解压完成
     */
    public boolean extracted;

    public final boolean extract7z(String sourceFile, String destinationDir) {
        // A return code of 0 from SevenZUtils means success. Any other code falls back to
        // Z7Extractor.
        boolean result = SevenZUtils.extract7z(sourceFile, destinationDir, false) == 0;
        if (!result) {
            result = extractWithZ7(sourceFile, destinationDir);
        }
        return result;
    }

    public final boolean handleDecompressedFiles(File[] files) {
        if (files == null || files.length == 0) {
            LogDispatcher.debug("AssetsInstallableResourceManager", "extract7z suc but is empty！ ");
            return false;
        }
        for (File file : files) {
            // Plain files are skipped at every level, so rewriting reaches only files inside
            // subdirectories.
            if (!file.isDirectory()) continue;
            String path = file.getAbsolutePath();
            LogDispatcher.warn("1718test", "handleDecompress: 需要解密文件夹 == " + path);
            app.resource3.FileUtils.rewriteFilesBySuffix(path, ".aac");
            app.resource3.FileUtils.rewriteFilesBySuffix(path, ".mp4");
            //再次递归
            handleDecompressedFiles(file.listFiles());
        }
        return true;
    }

    public final boolean extractWithZ7(String sourceFile, String destinationDir) {
        // The flag is reset before each extraction so that an earlier success cannot be reported
        // again.
        extracted = false;
        Z7Extractor.getInstance().extractFile(sourceFile, destinationDir, new UnzipCallback() {
            @Override
            public void onError(int errorCode, String message) {
                LogDispatcher.error("AssetsInstallableResourceManager", "extractFile onError : " + message);
                super.onError(errorCode, message);
            }

            @Override
            public void onGetFileNum(int fileCount) {
                LogDispatcher.debug("AssetsInstallableResourceManager", "extractFile onGetFileNum: " + fileCount);
                super.onGetFileNum(fileCount);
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
                extracted = true;
            }
        });
        // The return value reflects only the callbacks that ran before extractFile returned.
        return extracted;
    }

    @Override
    public String getResourceName() {
        return "lanrovo_template";
    }

    @Override
    public String getResourceConfigPath() {
        // This yields "resources/lanrovo_template/resources.json".
        return "resources/" + getResourceName() + "/resources.json";
    }

    @Override
    public int getResourceType() {
        return 23;
    }
}
