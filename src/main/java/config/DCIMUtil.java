package config;

import java.io.File;

import app.config.StoragePaths;

/** The app's folder in DCIM. */
public final class DCIMUtil {

    private DCIMUtil() {
    }

    public static File getDcimAppDir() {
        return StoragePaths.getDcimAppDir();
    }
}
