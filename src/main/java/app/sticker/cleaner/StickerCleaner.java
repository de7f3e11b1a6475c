/*
 * Walks a catalog's resources. For each resource context whose path points at a missing file, it
 * deletes that context's group config row, found by type, id and slug.
 */
package app.sticker.cleaner;

import android.content.Context;

import com.soldaza.phone.business.database.AppDatabase;

import app.marker.ResourceContext;
import app.resource4.ResourceCatalog;
import data.resource.ResourceGroupConfigDao;

import java.io.File;
import java.util.List;

/**
 * Forgets installed packages whose files are gone: their records are removed, so that they are
 * offered for download again.
 */
public final class StickerCleaner {

    private StickerCleaner() {
    }

    public static void clean(Context context, Object catalog) {
        // Anything other than a ResourceCatalog, including null, is ignored without error.
        if (!(catalog instanceof ResourceCatalog)) return;
        List<?> resources = ((ResourceCatalog) catalog).getResources();
        if (resources == null) return;
        ResourceGroupConfigDao dao = AppDatabase.getInstance(context).getGroupConfigDao();
        for (Object resource : resources) {
            if (!(resource instanceof ResourceContext)) continue;
            ResourceContext record = (ResourceContext) resource;
            String path = record.getPath();
            // A null path is skipped rather than treated as missing; only a non-null path whose
            // file no longer exists leads to the delete.
            if (path != null && !new File(path).exists()) {
                dao.deleteConfig(record.getType(), record.getId(), record.getSlug());
            }
        }
    }
}
