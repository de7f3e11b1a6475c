/*
 * Loads sound resource groups from the resource folders known to the base factory and merges
 * older-format folders into one preset group. loadResources sorts each folder: one without an
 * info.json becomes its own SoundResourceGroup, and one with it is collected for
 * migrateOldResources. Migration reads each info.json and moves every folder whose info parses
 * under a shared internal_sound_effect_old directory. It writes a group config, a language list
 * and English strings there, stores a ResourceGroupConfig row in the database, and puts the new
 * group first in the result.
 */
package resources.sound;

import effect.model.ResourceManager;

import app.log.LogDispatcher;

import android.util.Log;

import app.marker.ResourceContext;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;
import com.soldaza.phone.business.resource.impl.sound.SoundResourceGroup;
import com.soldaza.phone.business.resource.impl.sound.SoundResourceInfoBean;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import data.resource.ResourceGroupConfig;
import data.resource.ResourceGroupConfigDao;

import app.core.FileUtils;

import app.ui.base2.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import factory.BaseResourceFactory;

public final class AssetsInstallableResourceManager extends BaseResourceFactory<SoundResourceGroup> implements ResourceManager {
    /**
     * Filter used by loadResources; it matches the exact, case-sensitive file name.
     */
    public static boolean isInfoFile(File file) {
        return file.getName().equals("info.json");
    }

    @Override
    public SoundResourceGroup createResourceGroup(ResourceContext resource) {
        try {
            return new SoundResourceGroup(resource);
        } catch (Exception e) {
            LogDispatcher.warn("AssetsInstallableResourceManager", "createResourceGroup: err == " + Log.getStackTraceString(e));
        }
        return null;
    }

    // Moves resources that still carry an info.json into one preset group and registers that group.
    public final void migrateOldResources(ArrayList<ResourceContext> bases, ArrayList<SoundResourceGroup> groups) {
        // Returns before touching disk or database when CollectionUtils reports the list empty.
        if (CollectionUtils.isEmpty(bases)) return;
        // Target folder is <root>/sounds/internal_sound_effect_old, built from the base factory's
        // root directory and getDirName.
        final String newDir = getRootDir() + File.separator + getDirName() + File.separator + "internal_sound_effect_old";
        FileUtils.createDir(newDir);
        final ResourceGroupConfigDao dao = AppDatabase.getInstance(AppContext.getInstance().getContext()).resourceGroupConfigDao();
        final ResourceConfig config = new ResourceConfig();
        final ResourceLanguageDelegate.Bean langConfig = new ResourceLanguageDelegate.Bean();
        // LinkedHashMap keeps insertion order, so the group name key is written first, followed by
        // one name key per resource.
        final Map<String, String> langValues = new LinkedHashMap<>(bases.size() + 1);
        config.setName("str_group_name");
        config.setItems(new ArrayList<>(bases.size()));
        langConfig.setLanguages(Arrays.asList("en-US"));
        langValues.put("str_group_name", "Preset");
        for (ResourceContext base : bases) {
            // An info.json that yields a null bean is skipped, and its folder stays where it is.
            final SoundResourceInfoBean infoBean = GsonHelper.fromJson(FileUtils.readText(new File(base.getPath(), "info.json")), SoundResourceInfoBean.class);
            if (infoBean == null) {
                continue;
            }
            final File source = new File(base.getPath(), infoBean.getSource());
            final ResourceConfig.Item item = new ResourceConfig.Item();
            // The id is the name of the folder holding the source file, e.g. base /r/sounds/click
            // with source x.mp3 gives click. That matches the folder name after the move below,
            // and the name key becomes click_name.
            final String id = source.getParentFile().getName();
            item.setId(id);
            item.setTitle(id);
            item.setPath(id);
            item.setVersion("1.0.0");
            item.setNameKey(id + "_name");
            config.getItems().add(item);
            // A repeated id overwrites the earlier name here, while both items stay in the config
            // list.
            langValues.put(id + "_name", infoBean.getName());
            final File bf = new File(base.getPath());
            // renameTo returns false when the move fails. The old database row is deleted only
            // after a successful move, and the item is in the new config either way.
            final boolean moved = bf.renameTo(new File(newDir, bf.getName()));
            if (moved) {
                dao.deleteConfig(base.getType(), base.getId(), base.getFilePath());
            }
        }
        final ResourceGroupConfig resourceGroupConfig = new ResourceGroupConfig();
        resourceGroupConfig.type = getResourceType();
        resourceGroupConfig.resourceId = "internal_sound_effect_old";
        resourceGroupConfig.level = 0;
        resourceGroupConfig.path = newDir;
        resourceGroupConfig.source = 2;
        // Set 1000 ms before the first existing group's time, e.g. 50000 gives 49000; with no
        // groups the current time is used.
        resourceGroupConfig.createTime = groups.size() > 0 ? groups.get(0).getCreateTime() - 1000 : System.currentTimeMillis();
        resourceGroupConfig.fsVersion = "1.0.0";
        resourceGroupConfig.slug = "internal_sound_effect_old";
        // The row is inserted before the files are written, so a failed write below still leaves
        // the row in the database.
        dao.insert(resourceGroupConfig);
        try {
            // A failure in any write is logged, and the remaining writes in this block are
            // skipped.
            FileUtils.writeString(new File(newDir, "cfg.json"), GsonHelper.toJson(config));
            FileUtils.writeString(new File(newDir, "cfg_lang.json"), GsonHelper.toJson(langConfig));
            FileUtils.writeString(new File(newDir, "en-US.json"), GsonHelper.toJson(langValues));
        } catch (Exception e) {
            LogDispatcher.error("AssetsInstallableResourceManager", "disposeOldRes: writeString err == " + Log.getStackTraceString(e));
        }
        // The group is built from the new config row and inserted at index 0, ahead of the groups
        // loaded directly.
        final SoundResourceGroup resourceGroup = createResourceGroup(resourceGroupConfig);
        if (resourceGroup != null) {
            groups.add(0, resourceGroup);
        }
    }

    @Override
    public List<SoundResourceGroup> loadResources() {
        final List<? extends ResourceContext> bases = getResourceContexts();
        // With no contexts the result is null rather than an empty list, and no migration runs.
        if (bases == null || bases.isEmpty()) {
            return null;
        }
        final ArrayList<SoundResourceGroup> resourceGroups = new ArrayList<>();
        final ArrayList<ResourceContext> oldResources = new ArrayList<>(bases.size());
        for (ResourceContext base : bases) {
            // listFiles returns null when the path is not a readable directory; that case, like a
            // folder without info.json, builds a group straight from the folder.
            File[] files = new File(base.getPath()).listFiles(AssetsInstallableResourceManager::isInfoFile);
            if (files == null || files.length <= 0) {
                final SoundResourceGroup group = createResourceGroup(base);
                if (group == null) {
                    continue;
                }
                resourceGroups.add(group);
            } else {
                oldResources.add(base);
            }
        }
        // Called even when oldResources is empty, in which case migration returns at its first
        // check.
        migrateOldResources(oldResources, resourceGroups);
        // An empty result is returned as null, matching the early return above.
        return resourceGroups.isEmpty() ? null : resourceGroups;
    }

    @Override
    public String getDirName() {
        // Folder name under the root directory, also used to build the migration target path.
        return "sounds";
    }

    @Override
    public String getConfigPath() {
        return "resources/sounds/resources.json";
    }

    @Override
    public int getResourceType() {
        // Also written as the type of the migrated group's database row.
        return 9;
    }
}
