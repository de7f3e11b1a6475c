/*
 * Holds a resource's id, package name and origin, and answers whether it is available, downloading
 * or packed as an archive. The download status is a plain field that callers set through
 * updateDownloadStatus. Availability is instead checked on disk under the module resource
 * directory, keyed by res_id. Asset resources count as downloaded and never as downloading,
 * whatever the status field holds.
 */
package res.download;

import android.text.TextUtils;

import java.io.File;

import startup.ModuleInitializer;

public abstract class DownloadableResource {
    //下载状态
    public final static int STATUS_DOWNLOAD_NONE = 0;
    public final static int STATUS_DOWNLOADING = 1;
    public final static int STATUS_DOWNLOADED = 2;

    public String res_id;
    public String res_package;

    public boolean isAssetResource = false;
    public boolean isLocalResource = false;
    public int downloadStatus = STATUS_DOWNLOAD_NONE;

    public String getRes_id() {
        return res_id;
    }

    public void setRes_id(String res_id) {
        this.res_id = res_id;
    }

    public String getRes_package() {
        return res_package;
    }

    public void setRes_package(String res_package) {
        this.res_package = res_package;
    }

    public void setAssetResource(boolean assetResource) {
        isAssetResource = assetResource;
    }

    public void setLocalResource(boolean localResource) {
        isLocalResource = localResource;
    }

    public boolean isAssetResource() {
        return isAssetResource;
    }

    public boolean isLocalResource() {
        return isLocalResource;
    }

    public boolean isDownloaded() {
        if (isAssetResource()) {
            return true;
        }
        // A missing path gives false. An existing directory counts only if it lists at least one
        // entry, and a file counts only if it is longer than zero bytes.
        File file = new File(ModuleInitializer.resourceDir + res_id + File.separator);
        boolean isResExist = false;

        if (file.exists()) {
            if (file.isDirectory()) {
                isResExist = file.list().length > 0;
            } else {
                isResExist = file.length() > 0;
            }
        }
        return isResExist;
    }

    public void updateDownloadStatus(int status) {
        downloadStatus = status;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public boolean isDownloading() {
        if (isAssetResource()) {
            return false;
        }
        return downloadStatus == STATUS_DOWNLOADING;
    }

    public abstract String getPath();

    public boolean isZipResource() {
        // The suffix check has no dot and is case-sensitive, so "a.zip" and "a.7z" match but
        // "a.ZIP" does not.
        return !TextUtils.isEmpty(res_package) && (res_package.endsWith("zip") || res_package.endsWith("7z"));
    }
}
