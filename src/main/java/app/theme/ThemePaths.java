/*
 * A fixed theme directory under the storage theme folder, and a .theme file inside it, both built
 * when the class loads.
 */
package app.theme;

import java.io.File;

import app.config.StoragePaths;

public class ThemePaths {
    public static final String themeDir = StoragePaths.getThemeDir() + File.separator + "fb76538b-0fcf-4dee-8dfd-73e5b4b60e41";
    public static final String themeFile = themeDir + File.separator + "fb76538b-0fcf-4dee-8dfd-73e5b4b60e41.theme";
}
