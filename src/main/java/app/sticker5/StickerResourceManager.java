/*
 * Factory for sticker loaders, set up by resource type 2, the "stickers" directory and its
 * resources.json config. loadResources turns each stored ResourceContext into a
 * StickerResourceLoader. Contexts in the "internal_sticker_hot" group are deleted from the
 * database instead of loaded.
 */
package app.sticker5;

import com.soldaza.phone.business.database.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import app.marker.ResourceContext;
import app.media.tree.MediaRoot;
import app.ui.base2.AppContext;

import factory.BaseResourceFactory;

public final class StickerResourceManager extends BaseResourceFactory<StickerResourceLoader> implements MediaRoot {

    @Override
    public int getResourceType() {
        return 2;
    }

    @Override
    public String getResourceDirName() {
        return "stickers";
    }

    @Override
    public String getConfigPath() {
        return "resources/stickers/resources.json";
    }

    @Override
    public StickerResourceLoader createLoader(ResourceContext context) {
        // Any exception from the loader constructor becomes null, so one broken package is skipped
        // instead of failing the whole load.
        try {
            return new StickerResourceLoader(context);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public List<StickerResourceLoader> loadResources() {
        List<? extends ResourceContext> list = getResourceContexts();
        // Null rather than an empty list when there are no contexts, which callers must handle.
        if (list == null || list.isEmpty()) {
            return null;
        }

        List<StickerResourceLoader> resources = new ArrayList<>();
        for (ResourceContext env : list) {
            // Contexts in this group are removed from the resource table by type, id and group,
            // and no loader is created for them.
            if ("internal_sticker_hot".equals(env.getGroupId())) {
                AppDatabase
                        .getInstance(AppContext.getAppContext())
                        .getResourceDao()
                        .deleteResource(env.getType(), env.getId(), env.getGroupId());
            } else {
                StickerResourceLoader loader = createLoader(env);
                if (loader == null) {
                    continue;
                }
                resources.add(loader);
            }
        }
        // Also null, not an empty list, when every context was deleted or failed to load.
        return resources.isEmpty() ? null : resources;
    }
}
