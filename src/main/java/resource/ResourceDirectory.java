/*
 * Resource backed by a directory on disk, whose usable content is its first subdirectory. The
 * constructor checks the directory given by getPath(). With debug config enabled, a missing or
 * empty directory throws; otherwise those cases leave innerDirectory null. A directory that has
 * entries but no subdirectory throws in every mode.
 */
package resource;

import config.DebugConfig;
import app.resource.tree.ResourceItem;

import com.soldaza.phone.business.resource.impl.common.BaseResource;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import java.io.File;

public final class ResourceDirectory extends BaseResource implements ResourceItem {
	
	public File innerDirectory;
	
	public ResourceDirectory(String groupName, int groupId, String groupDir, ResourceConfig.Item config, ResourceLanguageDelegate delegate) throws Exception {
		super(groupName, groupId, groupDir, config, delegate);
		File fileDirectory = new File(getPath());
		if (fileDirectory.exists() && fileDirectory.isDirectory()) {
			File[] listFiles = fileDirectory.listFiles();
			if (listFiles == null || listFiles.length <= 0) {
				if (DebugConfig.isEnabled()) {
					throw new Exception("data directory is empty!请检查资源包文件是否合法。");
				}
				return;
			}
			// The order of listFiles is not specified, so when there are several subdirectories
			// the one chosen is whichever is listed first.
			for (File listFile : listFiles) {
				if (listFile.isDirectory()) {
					this.innerDirectory = listFile;
					break;
				}
			}
			if (innerDirectory == null) {
				throw new Exception("mFile directory is empty!请检查资源包文件是否合法。");
			}
		} else {
			if (DebugConfig.isEnabled()) {
				throw new Exception("data is not a directory!请检查资源包文件是否合法。");
			}
		}
	}
	
	@Override
	public String getPath4() {
		// Needs the constructor to have set innerDirectory.
		return this.innerDirectory.getPath();
	}
}
