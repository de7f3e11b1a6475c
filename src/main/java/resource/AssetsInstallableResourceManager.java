/*
 * Installs a packaged filter resource from an archive and builds its ResourceManager. install
 * extracts the archive into a target directory, first with SevenZUtils and, if that fails, with
 * Z7Extractor. On success it walks the extracted directories and rewrites their .webp files; on
 * failure it deletes the target and throws. The resource's name, JSON path and version are fixed
 * constants.
 */
package resource;

import app.core.FileUtils;
import factory.BaseResourceFactory;
import installer.ResourceInstaller;
import app.log.LogDispatcher;
import app.marker.ResourceContext;
import app.resource4.ResourceNode;
import app.resource.tree.ResourceTree;

import com.soldaza.phone.business.resource.impl.database.DatabaseInstallException;
import com.hzy.lib7z.UnzipCallback;
import com.hzy.lib7z.Z7Extractor;
import com.cydelor.common.utils.SevenZUtils;

import java.io.File;

public final class AssetsInstallableResourceManager extends BaseResourceFactory<ResourceManager> implements ResourceTree {
	
	private static final String TAG = "AssetsInstallableResourceManager";
	
	/**
	 * Set only by the extractZip callback.
	 */
	public boolean extractSucceeded;
	
	public AssetsInstallableResourceManager() {
	}
	
	@Override
	public boolean install(File file, File file1, ResourceNode resourceNode) throws DatabaseInstallException {
		// file is the archive, and file1 is the directory it is unpacked into.
		boolean isExtract7zSuc = extract7z(file.getAbsolutePath(), file1.getAbsolutePath());
		LogDispatcher.debug(TAG, "extract7z suc: " + isExtract7zSuc);
		if (isExtract7zSuc) {
			// The result depends only on whether file1 has entries: a null or empty listing gives
			// false.
			return decryptWebpFiles(file1.listFiles());
		}
		// Removes partial output before throwing with error code 100.
		FileUtils.deleteQuietly(file1);
		throw new DatabaseInstallException(100);
	}
	
	@Override
	public void extractAssets(File file, String marketId, String md5, String groupId, int resourceId) throws Exception {
		// marketId is not passed on, and the config is saved with the flag set to false.
		ResourceInstaller.getInstance().saveMarketConfig(file, md5, groupId, false, resourceId);
	}
	
	@Override
	public ResourceManager createResource(ResourceContext resourceContext) {
		try {
			// A construction failure is logged and turned into null, so callers must check the
			// result.
			return new ResourceManager(resourceContext);
		} catch (Exception e) {
			LogDispatcher.error(TAG, "createResource failed: " + e);
			return null;
		}
	}
	
	public final boolean extract7z(String source, String destinationPath) {
		// A zero return counts as success; any other value makes the second extractor try.
		if (SevenZUtils.extract7z(source, destinationPath, false) == 0) {
			return true;
		} else {
			return this.extractZip(source, destinationPath);
		}
	}
	
	public final boolean decryptWebpFiles(File[] firstDirFiles) {
		// Returns true for any non-empty array, even one with no directories; the results of the
		// recursive calls are ignored.
		if (firstDirFiles != null && firstDirFiles.length != 0) {
			for (File firstDirFile : firstDirFiles) {
				if (firstDirFile.isDirectory()) {
					String path = firstDirFile.getAbsolutePath();
					LogDispatcher.warn("1718test", "handleDecompress: 需要解密文件夹 == " + path);
					// Each directory is rewritten first and its children visited after, so every
					// nested level is processed.
					app.resource3.FileUtils.rewriteFilesBySuffix(path, ".webp");
					decryptWebpFiles(firstDirFile.listFiles());
				}
			}
			return true;
		} else {
			LogDispatcher.debug(TAG, "extract7z suc but is empty！ ");
			return false;
		}
	}
	
	public final boolean extractZip(String mProductPath, String destinationPath) {
		// Reset so a success from an earlier call cannot carry over into this one.
		this.extractSucceeded = false;
		Z7Extractor.getInstance().extractFile(mProductPath, destinationPath, new UnzipCallback() {
			@Override
			public void onError(int errorCode, String message) {
				LogDispatcher.error(TAG, "extractFile onError : " + message);
				super.onError(errorCode, message);
			}
			
			@Override
			public void onGetFileNum(int fileNum) {
				LogDispatcher.debug(TAG, "extractFile onGetFileNum: " + fileNum);
				super.onGetFileNum(fileNum);
			}
			
			@Override
			public void onProgress(String name, long complete) {
				LogDispatcher.debug(TAG, "extractFile onProgress: " + complete);
				super.onProgress(name, complete);
			}
			
			@Override
			public void onStart() {
				LogDispatcher.debug(TAG, "extractFile onStart");
				super.onStart();
			}
			
			@Override
			public void onSucceed() {
				LogDispatcher.debug(TAG, "extractFile onSucceed");
				super.onSucceed();
				extractSucceeded = true;
			}
		});
		// Read right after extractFile returns, so it is true only if onSucceed ran during that
		// call.
		return this.extractSucceeded;
	}
	
	@Override
	public String getResourceName() {
		return "filters_normal_gx";
	}
	
	@Override
	public String getResourceJsonPath() {
		return "resources/filter_normal_gx/resources.json";
	}
	
	@Override
	public int getResourceVersion() {
		return 26;
	}
	
}
