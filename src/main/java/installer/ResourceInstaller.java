/*
 * A single shared instance forwards saveMarketConfig, with every argument unchanged, to the
 * ResourceManager singleton of app.resource3.
 */
package installer;

import java.io.File;

/**
 * Writes the config files of an installed market package (see ResourceManager.saveMarketConfig).
 */
public final class ResourceInstaller {

    private static final ResourceInstaller INSTANCE = new ResourceInstaller();

    private ResourceInstaller() {
    }

    public static ResourceInstaller getInstance() {
        return INSTANCE;
    }

    public void saveMarketConfig(File targetDir, String identifierConfig, String marketConfig,
                                 boolean isStickerStyle, int categoryId) throws Exception {
        // Nothing is checked or altered here, and any exception the manager throws passes straight
        // to the caller.
        app.resource3.ResourceManager.getInstance().saveMarketConfig(targetDir, identifierConfig, marketConfig,
                isStickerStyle, categoryId);
    }
}
