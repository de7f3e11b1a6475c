/*
 * Installs downloaded resources into per-manager folders under a shared resources root and records
 * each install as a group config row in the app database. install is the synchronized entry point:
 * it compares stored versions to decide whether an update is needed, dispatches by node type to
 * one of four installers, logs any DatabaseInstallException and caches a successful result. Each
 * installer moves files into place, writes side config where needed, drops earlier rows for the
 * same path, creates a new row and converts it with toResource, removing files or rows when a step
 * fails. Subclasses supply the folder name and the pid that keys their rows, and may override the
 * transfer and info-writing hooks.
 */
package com.soldaza.phone.business.resource.impl.database;

import android.text.TextUtils;
import android.util.Log;

import com.soldaza.phone.business.resource.impl.common.BaseResourceManager;
import b6.ElementFolder;
import element.ElementInfo;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.cydalin.common.gson.GsonHelper;

import app.log.LogDispatcher;
import app.market7.MarketManager;
import app.marker.ResourceContext;
import data.resource.ResourceGroupConfig;
import data.resource.ResourceGroupConfigDao;
import app.ui.base2.AppContext;
import en.FileTransfer;
import app.core.FileUtils;
import app.config.StoragePaths;
import app.resource3.ResourceManager;
import app.resource4.ResourceBase;
import app.resource4.ResourceCollection;
import app.resource4.ResourceFile;
import app.resource4.ResourceFolder;
import app.resource4.ResourceGroup2;
import app.resource4.ResourceItemInfo;
import app.resource4.ResourceNode;
import app.resource4.ResourcePackageInfo;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installers signal failure with DatabaseInstallException codes: 100 when a transfer fails, 101
 * when a rename fails, 102 when createConfig returns null, 103 when toResource returns null, and
 * 104 when writing side config throws.
 */
public abstract class DatabaseResourceManager<G extends ResourceBase> extends BaseResourceManager<G> {

    /**
     * Unpacks an archive into root/getDirectoryName()/slug, so the slug, not the file path, names
     * both the folder and the lookup key used by findById here.
     */
    public G installArchive(File source, ResourcePackageInfo info) throws DatabaseInstallException {
        File cacheDir = new File(new File(getResourcesDir(), getDirectoryName()), info.getSlug());
        boolean success = FileTransfer.transfer(source, cacheDir, 0);
        if (!success) {
            FileUtils.deleteFile(cacheDir);
            throw new DatabaseInstallException(100);
        } else {
            ResourceGroupConfigDao configDao = AppDatabase.getInstance(AppContext.getContext()).getGroupConfigDao();
            G oldGroup = findById(info.getSlug());
            if (oldGroup != null) {
                // Every stored row whose path matches the old group's path is removed, not just
                // the first. The removal happens before the new row is created, so a later 102 or
                // 103 leaves no row for this slug. Each context is cast to ResourceGroupConfig,
                // which holds for the rows returned by getResourceContexts in this class.
                for (ResourceContext context : getResourceContexts()) {
                    if (context.getFilePath().equals(oldGroup.getFilePath())) {
                        ResourceGroupConfig groupConfig = (ResourceGroupConfig) context;
                        configDao.removeConfig(groupConfig);
                    }
                }
            }
            ResourceGroupConfig config = configDao.createConfig(
                    getPid(),
                    info.getId(),
                    info.getLevel(),
                    cacheDir.getPath(),
                    info.getSource(),
                    info.getSourceData(),
                    info.getDownloadUser(),
                    info.getExtra(),
                    info.getVersion(),
                    info.getSlug()
            );
            if (config == null) {
                FileUtils.deleteFile(cacheDir);
                throw new DatabaseInstallException(102);
            }
            // When toResource yields null, the freshly created row and the unpacked folder are
            // both removed, so the only trace left of the attempt is the rows already dropped
            // above.
            G group = toResource(config);
            if (group == null) {
                configDao.deleteConfig(config.getType(), config.getId(), config.getSlug());
                FileUtils.deleteFile(cacheDir);
                throw new DatabaseInstallException(103);
            }
            return group;
        }
    }

    @Override
    public synchronized G install(File source, File poster, ResourceNode res) {
        boolean needUpdate = false;
        G content = findById(res.getFilePath());
        // An update is needed when nothing is installed under this file path or the stored version
        // string differs from the node's version.
        if (content == null || ResourceManager.isDifferentString(content.getVersion(), res.getVersion())) {
            needUpdate = true;
        }

        LogDispatcher.debug("DatabaseResourceManager", "install: needUpdate == " + needUpdate);

        // for a single element of a group, the contained item's version decides
        if (4 == res.getType()
                && content instanceof ResourceGroup2
                && res instanceof ResourceCollection) {
            ResourceGroup2 group = (ResourceGroup2) content;
            ResourceItemInfo itemInfo = group.getItemById(((ResourceCollection) res).getDescription());
            needUpdate = itemInfo == null || ResourceManager.isDifferentString(itemInfo.getVersion() , ((ResourceCollection) res).getCoverUrl());
        }

        LogDispatcher.debug("DatabaseResourceManager", "install: needUpdate == " + needUpdate);

        if (!needUpdate) {
            return null;
        }

        G g = null;

        try {
            // Types 1, 3, 0 and 4 map to the file, folder, archive and element installers. Any
            // other type leaves g null, so the call returns null without error. Type 3 passes
            // source.listFiles(), which is null when source is not a readable directory.
            switch (res.getType()) {
                case 1:
                    g = installFile(source, poster, (ResourceFile) res);
                    break;
                case 3:
                    g = installFolder(source.listFiles(), (ElementFolder) res);
                    break;
                case 0:
                    g = installArchive(source, (ResourceFolder) res);
                    break;
                case 4:
                    g = installElement(source, (ElementInfo)res, poster);
                    break;
            }
        } catch (DatabaseInstallException e) {
            LogDispatcher.error("DatabaseResourceManager", "install: DatabaseInstallException code == " + e.getCode()
                    + ", msg == " + Log.getStackTraceString(e));
            // Only element installs (type 4) send a failure analytics event. Failures of the other
            // types are only logged.
            if (res.getType() == 4) {
                reportDownloadFailure((ElementInfo)res, e.getCode());
            }
        }

        if (g != null) {
            cacheResource(g, true);
        }

        return g;
    }


    /**
     * Unlike the other installers, this adds one element under an existing group folder. Files go
     * to root/dir/filePath/elementId, and a failure deletes only that element subfolder, never the
     * group folder.
     */
    public G installElement(File tempElement, ElementInfo res, File localPic) throws DatabaseInstallException {
        File dest = new File(new File(getResourcesDir(), getDirectoryName()), res.getFilePath());
        File tempElementFile = new File(dest, res.getElementId());
        boolean success = transferFile(tempElement, tempElementFile, res);

        if (!success) {
            FileUtils.deleteFile(tempElementFile);
            throw new DatabaseInstallException(100);
        } else {
            // The thumbnail is optional. A failed move deletes both the partial target and the
            // source picture, and the install goes on without a thumb.png.
            if (null != localPic) {
                File tempPicFile = new File(tempElementFile, "thumb.png");
                boolean renamePicTransSuccess = localPic.renameTo(tempPicFile);
                if (!renamePicTransSuccess) {
                    FileUtils.deleteFile(tempPicFile);
                    FileUtils.deleteFile(localPic);
                }
            }
            ResourceGroupConfigDao configDao = AppDatabase.getInstance(AppContext.getContext()).getGroupConfigDao();
            G oldGroup = findById(res.getFilePath());
            ResourceContext config;
            // The first stored row with a non-empty path equal to the old group's path is reused
            // rather than replaced, so an element install keeps the group's existing row.
            if (oldGroup != null) {
                config = null;
                for (ResourceContext context : getResourceContexts()) {
                    if(!TextUtils.isEmpty(context.getFilePath()) && context.getFilePath().equals(oldGroup.getFilePath()) ){
                        config = context;
                        break;
                    }
                }
            } else {
                config = null;
            }
            try {
                // The elementId argument is not used by the base saveCloudConfig, which writes
                // package config into the group folder dest.
                saveCloudConfig(dest, res.getElementId(), res.getSourceData(), res.getExtra(), res.getLevel());
            } catch (Exception e) {
                // A config write failure removes only this element's folder, so elements already
                // installed in the group folder dest are kept.
                FileUtils.deleteFile(tempElementFile);
                throw new DatabaseInstallException(104);
            }
            // A new row is created only when no existing row was found. Otherwise only the extra
            // field is updated, matched by file path and pid, and the existing row is handed to
            // toResource as it was read.
            if(config == null ) {
                config = configDao.createConfig(
                        getPid(),
                        res.getId(),
                        res.getLevel(),
                        dest.getPath(),
                        res.getSource(),
                        res.getSourceData(),
                        res.getDownloadUser(),
                        res.getExtra(),
                        res.getVersion(),
                        res.getFilePath()
                );
            }else{
                configDao.updateExtra(res.getExtra(), res.getFilePath() , getPid());
            }
            if (config == null) {
                FileUtils.deleteFile(tempElementFile);
                throw new DatabaseInstallException(102);
            }
            G group = toResource(config);
            if (group == null) {
                // The row is deleted by its file path here, where the other installers pass the
                // slug.
                configDao.deleteConfig(config.getType(), config.getId(), config.getFilePath());
                FileUtils.deleteFile(tempElementFile);
                throw new DatabaseInstallException(103);
            } else {
                LogDispatcher.debug("DatabaseResourceManager", "decompressForSingle: 单颗粒解压成功");
                return group;
            }
        }
    }


    /**
     * Root folder shared by all managers; each subclass installs beneath root/getDirectoryName().
     */
    public File getResourcesDir() {
        return new File(StoragePaths.getResourcesDir());
    }

    /**
     * Overridable hook for copying or unpacking into folder. The base version ignores res and
     * delegates to FileTransfer.
     */
    public boolean transferFile(File element, File folder, ResourceNode res) throws DatabaseInstallException {
        return FileTransfer.transfer(element, folder, 0);
    }

    /**
     * Moves three already-prepared files into root/dir/filePath. extraFile must be non-null, while
     * coverFile may be null or fail to move without stopping the install.
     */
    public G installFromFiles(File resourceFile, File coverFile, File extraFile, String id, int level, int source,
            String sourceData, String downloadUser, String extra, String version, String filePath)
            throws DatabaseInstallException {
        File dest = new File(new File(getResourcesDir(), getDirectoryName()), filePath);
        dest.mkdirs();

        File destResource = new File(dest, resourceFile.getName());
        // A failed resource move throws before any cleanup, so the folder made by mkdirs stays in
        // place.
        if (!resourceFile.renameTo(destResource)) {
            throw new DatabaseInstallException(101);
        }

        File destCover;
        if (coverFile != null) {
            destCover = new File(dest, coverFile.getName());
            if (!coverFile.renameTo(destCover)) {
                destCover = null;
            }
        } else {
            destCover = null;
        }

        // A failed extra-file move deletes the whole destination folder, including the resource
        // and cover already moved in.
        if (!extraFile.renameTo(new File(dest, extraFile.getName()))) {
            FileUtils.deleteFile(dest);
            throw new DatabaseInstallException(101);
        }

        ResourceGroupConfigDao configDao = AppDatabase.getInstance(AppContext.getContext()).getGroupConfigDao();
        G oldGroup = findById(filePath);
        if (oldGroup != null) {
            for (ResourceContext context : getResourceContexts()) {
                if (context.getFilePath().equals(oldGroup.getFilePath())) {
                    ResourceGroupConfig groupConfig = (ResourceGroupConfig) context;
                    configDao.removeConfig(groupConfig);
                }
            }
        }

        ResourceGroupConfig config = configDao.createConfig(
                getPid(),
                id,
                level,
                dest.getPath(),
                source,
                sourceData,
                downloadUser,
                extra,
                version,
                filePath
        );

        // On this path the moved files are left on disk.
        if (config == null) {
            throw new DatabaseInstallException(102);
        }

        G group = toResource(config);
        // Cleanup here removes the resource and cover but not the extra file or the folder.
        if (group == null) {
            configDao.deleteConfig(config.getType(), config.getId(), config.getSlug());
            FileUtils.deleteFile(destResource);
            FileUtils.deleteFile(destCover);
            throw new DatabaseInstallException(103);
        }

        return group;
    }

    /**
     * Subfolder name under the resources root that holds every install made by this manager.
     */
    public abstract String getDirectoryName();

    @Override
    public abstract int getPid();

    @Override
    public List<? extends ResourceContext> getResourceContexts() {
        ResourceGroupConfigDao configDao = AppDatabase.getInstance(AppContext.getContext()).getGroupConfigDao();
        return configDao.getConfigsByType(getPid());
    }

    /**
     * Installs a single file into root/dir/filePath under its resource name, with an optional
     * cover and an info.json written by the writeInfoJson hook.
     */
    public G installFile(File temp, File cover, ResourceFile source) throws DatabaseInstallException {
        File tempDir = new File(new File(getResourcesDir(), getDirectoryName()), source.getFilePath());
        tempDir.mkdirs();

        File tempFile = new File(tempDir, source.getResourceName());
        boolean fileTransferSuccess = temp.renameTo(tempFile);
        if (!fileTransferSuccess) {
            throw new DatabaseInstallException(101);
        }

        File tempCover = null;
        // The cover is moved only when a cover file is given and getDownloadUrl2 is non-empty, and
        // that value becomes the cover's file name. If the move fails, tempCover stays null and
        // info.json is written without it.
        if (null != cover) {
            String downloadUrl2 = source.getDownloadUrl2();
            if (!TextUtils.isEmpty(downloadUrl2)) {
                File coverFile = new File(tempDir, downloadUrl2);
                boolean coverTransferSuccess = cover.renameTo(coverFile);
                if (coverTransferSuccess) {
                    tempCover = coverFile;
                }
            }
        }

        File tempInfo = new File(tempDir, "info.json");
        try {
            writeInfoJson(tempInfo, tempFile, tempCover, source.getCoverPath(), source.getExtra(), source.getSourceData());
        } catch (Exception e) {
            FileUtils.deleteFile(tempCover);
            throw new DatabaseInstallException(104);
        }

        ResourceGroupConfigDao configDao = AppDatabase.getInstance(AppContext.getContext()).getGroupConfigDao();
        G oldGroup = findById(source.getFilePath());
        if (oldGroup != null) {
            for (ResourceContext context : getResourceContexts()) {
                if (context.getFilePath().equals(oldGroup.getFilePath())) {
                    ResourceGroupConfig groupConfig = (ResourceGroupConfig) context;
                    configDao.removeConfig(groupConfig);
                }
            }
        }

        ResourceGroupConfig config = configDao.createConfig(
                getPid(),
                source.getId(),
                source.getLevel(),
                tempDir.getPath(),
                source.getSource(),
                source.getSourceData(),
                source.getDownloadUser(),
                source.getExtra(),
                source.getVersion(),
                source.getFilePath()
        );

        if (config == null) {
            throw new DatabaseInstallException(102);
        }

        G group = toResource(config);
        if (group == null) {
            configDao.deleteConfig(config.getType(), config.getId(), config.getSlug());
            FileUtils.deleteFile(tempCover);
            throw new DatabaseInstallException(103);
        }

        return group;
    }


    /**
     * Transfers each entry of the array into root/dir/filePath under its own name. An empty array
     * transfers nothing and still writes package config and creates a row.
     */
    public G installFolder(File[] file, ElementFolder res) throws DatabaseInstallException {
        File dest = new File(new File(getResourcesDir(), getDirectoryName()), res.getFilePath());
        for (int i = 0; i < file.length; i++) {
            File tempFile = new File(dest, file[i].getName());
            boolean success = transferFile(file[i],tempFile, res);
            // Any failed entry deletes the whole destination folder, including entries that were
            // already transferred and any files that were there before.
            if (!success) {
                FileUtils.deleteFile(dest);
                throw new DatabaseInstallException(100);
            }
        }
        try {
            saveCloudPackageConfig(dest, res.getSourceData(), res.getExtra(), res.getLevel());
        } catch (Exception e) {
            FileUtils.deleteFile(dest);
            throw new DatabaseInstallException(104);
        }
        ResourceGroupConfigDao configDao = AppDatabase.getInstance(AppContext.getContext()).getGroupConfigDao();
        G oldGroup = findById(res.getFilePath());
        if (oldGroup != null){
            for(ResourceContext context : getResourceContexts()){
                if( context.getFilePath().equals(oldGroup.getFilePath() )){
                    ResourceGroupConfig groupConfig = (ResourceGroupConfig) context;
                    configDao.removeConfig(groupConfig);
                }
            }
        }
        ResourceGroupConfig config = configDao.createConfig(
                getPid(),
                res.getId(),
                res.getLevel(),
                dest.getPath(),
                res.getSource(),
                res.getSourceData(),
                res.getDownloadUser(),
                res.getExtra(),
                res.getVersion(),
                res.getFilePath()
        );
        if (config == null) {
            FileUtils.deleteFile(dest);
            throw new DatabaseInstallException(102);
        }
        G group = toResource(config);
        if (group == null) {
            configDao.deleteConfig(config.getType(), config.getId(), config.getSlug());
            FileUtils.deleteFile(dest);
            throw new DatabaseInstallException(103);
        } else {
            LogDispatcher.debug("DatabaseResourceManager", "decompressForGroup: 成功 == " + dest);
            return group;
        }
    }

    /**
     * Delegates to the ResourceManager singleton, which writes the package config for the given
     * folder.
     */
    public void saveCloudPackageConfig(File dest, String sourceData, String extra, int level) throws Exception {
        ResourceManager.getInstance().saveCloudPackageConfig(dest, sourceData, extra, level);
    }

    /**
     * Writes the same package config as saveCloudPackageConfig; elementId is accepted so
     * subclasses can override with element-specific storage.
     */
    public void saveCloudConfig(File dest, String elementId, String sourceData, String extra, int level) throws Exception {
        ResourceManager.getInstance().saveCloudPackageConfig(dest, sourceData, extra, level);
    }

    /**
     * Empty in this class, so installFile writes no info.json unless a subclass overrides it. Any
     * exception it throws becomes code 104.
     */
    public void writeInfoJson(File infoFile, File tempFile, File tempCover, String coverPath, String extra, String sourceData) throws Exception {

    }

    /**
     * Builds and sends one analytics event for a failed element install. A null element sends
     * nothing.
     */
    public final void reportDownloadFailure(ElementInfo elementFolder, int code) {
        if (elementFolder == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("material_unique_id", elementFolder.getId());
            jsonObject.put("element_unique_id", elementFolder.getElementId());

            int materialType = 0;
            // The material type comes from parsing the element's sourceData. If parsing yields
            // null, material_type is left out and type 0 is used for the channel lookup below.
            MarketCommonBean originBean = GsonHelper.fromJson(elementFolder.getSourceData(), MarketCommonBean.class);
            if (null != originBean) {
                jsonObject.put("material_type", TrackMaterialBean.getTypeName(originBean.getType()));
                materialType = originBean.getType();
            }

            // Level 2 is reported as a pro material; every other level is reported as "0".
            if (elementFolder.getLevel() == 2) {
                jsonObject.put("is_pro_material", "1");
            } else {
                jsonObject.put("is_pro_material", "0");
            }

            // Only code 100 counts as decompress_failed. Codes 101 to 104, for example a failed
            // rename (101), are all reported as config_failed.
            jsonObject.put("failed_reason", code == 100 ? "decompress_failed" : "config_failed");


            // The channel comes from the market's selected bean for this material type, and falls
            // back to "1" when there is no bean or its channel is empty.
            MarketSelectedBean sourceBean = MarketManager.getInstance().getSelectedBean(materialType);
            if (null != sourceBean && !TextUtils.isEmpty(sourceBean.getChannle())) {
                jsonObject.put("material_channel", sourceBean.getChannle());
            } else {
                jsonObject.put("material_channel", "1");
            }

            TrackEventUtils.track("material_edit_download_failed", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
