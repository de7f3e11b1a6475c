/*
 * Runs a background job over the given resource catalogs, skipping null entries. For each catalog
 * it calls getVisibleResources(true) and then StickerCleaner.clean with the application context.
 * start hands the job to the download executor, and runAll builds and starts one in a single call.
 */
package app.tasks;

import android.content.Context;

import app.concurrent.DownloadExecutor;
import app.ui.base2.AppContext;
import app.core.job.BaseJob;
import app.resource4.ResourceCatalog;
import app.sticker.cleaner.StickerCleaner;

import java.util.Arrays;
import java.util.List;

public final class RemoveItemsTask extends BaseJob<Void> {

    public RemoveItemsTask(ResourceCatalog... element) {
        // The varargs become a list stored as argument 0, which run reads back. Passing no
        // elements gives an empty list, so run does nothing.
        super(null, 0, Arrays.asList(element));
    }

    public static void runAll(ResourceCatalog... elements) {
        new RemoveItemsTask(elements).start();
    }

    @Override
    public void run() {
        List<ResourceCatalog> extras = (List<ResourceCatalog>) getArgument(0);
        if (extras == null) {
            return;
        }

        Context context = AppContext.getContext();
        for (ResourceCatalog model : extras) {
            if (model == null) {
                continue;
            }

            // Called for each catalog before cleaning; its return value is not used.
            model.getVisibleResources(true);
            StickerCleaner.clean(context, model);
        }
    }

    @Override
    public void start() {
        // Runs on the download executor instead of the caller's thread, so runAll returns before
        // any cleaning happens.
        DownloadExecutor.getExecutor().execute(toRunnable(this));
    }
}
