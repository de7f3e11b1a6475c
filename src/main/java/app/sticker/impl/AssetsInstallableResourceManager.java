/*
 * Presents the audio module's installed packages as a StickerModule. Every catalog call forwards
 * to ResourceManager's audio module, which is looked up again on each call. getGroups builds new
 * ResourceGroup2 and ResourceItem objects from the BaseResourceGroup packages and their
 * BaseResource children each time. getGroup searches that rebuilt list, so each lookup repeats the
 * whole conversion.
 */
package app.sticker.impl;

import android.text.TextUtils;

import com.soldaza.phone.business.resource.impl.common.BaseResource;
import com.soldaza.phone.business.resource.impl.common.BaseResourceGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resource3.ResourceManager;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import app.sticker.ResourceGroup2;
import app.sticker.ResourceItem;
import app.sticker.StickerModule;

/**
 * The installed sound packages seen as groups of items by only key; the packages themselves are
 * those of the audio module, which downloads and installs them.
 */
public class AssetsInstallableResourceManager implements StickerModule {

    private effect.model.ResourceManager packages() {
        return ResourceManager.getInstance().getAudioModule();
    }

    /** The installed group with this only key (or id), or null. */
    @Override
    public ResourceGroup2 getGroup(String onlyKey) {
        // The first group whose key or name equals onlyKey wins. TextUtils.equals treats two nulls
        // as equal, so a null argument matches a group with a null key or name.
        for (Object each : getGroups()) {
            ResourceGroup2 group = (ResourceGroup2) each;
            if (TextUtils.equals(group.getKey(), onlyKey) || TextUtils.equals(group.getName(), onlyKey)) return group;
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getGroups() {
        List<ResourceGroup2> groups = new ArrayList<>();
        for (Object resource : packages().getResources()) {
            // Entries that are not BaseResourceGroup are skipped, so the list can be shorter than
            // getResourceCount.
            if (!(resource instanceof BaseResourceGroup)) continue;
            BaseResourceGroup<?> pack = (BaseResourceGroup<?>) resource;
            ResourceGroup2 group = new ResourceGroup2(pack.getId(), pack.getOnlyKey(), pack.getGroupName());
            group.market = pack.getMarketBean();
            // Each group gets a new mutable item list; children that are not BaseResource are left
            // out of it.
            group.items = new ArrayList<>();
            for (Object child : pack.getChildren()) {
                if (!(child instanceof BaseResource)) continue;
                BaseResource res = (BaseResource) child;
                // Each item carries the package's only key beside the resource's own only key,
                // version and name; its first argument is null.
                ResourceItem item = new ResourceItem(null, res.getOnlyKey(), pack.getOnlyKey(), res.getVersion(), res.getName());
                item.sourcePath = res.getPath();
                item.iconUrl = res.getThumbnailPath();
                group.items.add(item);
            }
            groups.add(group);
        }
        return groups;
    }

    /**
     * This and the methods below pass straight to the audio module, including install and
     * download-node creation, with no conversion.
     */
    @Override
    public List<?> getResources() {
        return packages().getResources();
    }

    @Override
    public ResourceBase findResourceById(String id) {
        return packages().findResourceById(id);
    }

    @Override
    public ResourceBase getResourceAt(int index) {
        return packages().getResourceAt(index);
    }

    @Override
    public List<? extends ResourceBase> getVisibleResources(boolean recursive) {
        return packages().getVisibleResources(recursive);
    }

    @Override
    public int getResourceCount() {
        return packages().getResourceCount();
    }

    @Override
    public ResourceBase installResource(File filePath, File targetDir, ResourceNode node) {
        return packages().installResource(filePath, targetDir, node);
    }

    @Override
    public ResourceNode createResourceNode(String id, int level, int type, String data, String user, String packageJson,
                                           String version, String onlyKey, String itemOnlyKey, String itemVersion) {
        return packages().createResourceNode(id, level, type, data, user, packageJson, version, onlyKey, itemOnlyKey, itemVersion);
    }
}
