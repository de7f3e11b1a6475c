package c7;

import app.resource4.ResourceCatalog;

/**
 * A catalog of templates shipped under an asset folder.
 */
public interface TemplateProvider extends ResourceCatalog, app.watermark.WatermarkModule {

    String getFolderName();

    String getConfigAssetPath();
}
