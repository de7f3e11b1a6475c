/*
 * Builds the folders and file paths the app writes to. Most getters go through appDir, which picks
 * the app's external files folder and falls back to internal storage, and dir, which creates a
 * missing folder before returning it, so calling a getter is enough to make its folder exist. The
 * getters that take a name create only the enclosing folder, never the file, and getProjectPath
 * keeps its first answer for the rest of the process.
 */
package app.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import app.ui.base2.AppContext;

/**
 * Where the app keeps its files. Shared media (exports, recordings, the camera) go under the
 * public DCIM/ROOT folders; projects, resources and caches under the app's own external files folder.
 * Each getter creates its folder.
 */
public final class StoragePaths {

    /**
     * Folder name used under DCIM by getDcimAppDir and under shared storage by ROOT_DIR.
     */
    public static final String APP_DIR_NAME = "Clipforge";
    /** The app's folder on the shared storage (projects of old versions were kept here). */
    public static final String ROOT_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR_NAME;
    /** Key that the project serializer puts in place of the app's root folder inside saved paths. */
    public static final String PLACEHOLDER_PATH = "{APP_ROOT}";

    private StoragePaths() {
    }

    private static Context context() {
        return AppContext.getContext();
    }

    /**
     * getExternalFilesDir returns null when shared storage is not available; the internal files
     * folder keeps the paths usable then.
     */
    private static File appDir() {
        File dir = context().getExternalFilesDir(null);
        return dir != null ? dir : context().getFilesDir();
    }

    /**
     * Returns the File whether or not mkdirs succeeds, so a folder that could not be made shows up
     * only when a caller writes into it.
     */
    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private static File appDir(String name) {
        return dir(appDir(), name);
    }

    public static File getDcimAppDir() {
        return dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), APP_DIR_NAME);
    }

    public static String getExportDir() {
        return getDcimAppDir().getAbsolutePath();
    }

    public static File getRecordingsDir() {
        return appDir("recordings");
    }

    /**
     * Cached so the projects folder cannot move within a process if appDir would later resolve to
     * a different storage.
     */
    private static String projectPath;

    /** Fixed for the process on first use, as LocalProjectManager keeps it from its first use. */
    public static synchronized String getProjectPath() {
        if (projectPath == null) projectPath = appDir("projects").getAbsolutePath();
        return projectPath;
    }

    public static File getResourceDir() {
        return appDir("resource");
    }

    /**
     * The folder named "resources", separate from the "resource" folder of getResourceDir that
     * holds themes, fonts and musics.
     */
    public static String getResourcesDir() {
        return appDir("resources").getAbsolutePath();
    }

    public static File getThemeDir() {
        return dir(getResourceDir(), "theme");
    }

    public static File getFontsDir() {
        return dir(getResourceDir(), "fonts");
    }

    public static String getMusicsPath() {
        return dir(getResourceDir(), "musics").getAbsolutePath();
    }

    public static String getMusicsFolderPath() {
        return appDir("music").getAbsolutePath();
    }

    public static File getOriginalMusicDir() {
        return appDir("original_music");
    }

    public static String getAudioExtractPath() {
        return appDir("audio_extract").getAbsolutePath();
    }

    public static File getReverseDir() {
        return appDir("reverse");
    }

    public static File getTranscodeDir() {
        return appDir("transcode");
    }

    /**
     * The File is turned to text by its path; for key "abc" the result is <transcode
     * folder>/abc.mp4.
     */
    public static String getTranscodeFilePath(String key) {
        return getTranscodeDir() + File.separator + key + ".mp4";
    }

    public static String getCompressFilePath(String name) {
        return appDir("compress").getAbsolutePath() + File.separator + name + ".png";
    }

    /**
     * Unlike the compress, crop and freeze paths, no extension is added here; the name is used as
     * given.
     */
    public static String getConvertedFilePath(String name) {
        return appDir("convert").getAbsolutePath() + File.separator + name;
    }

    public static String getCropImagePath(String name) {
        return appDir("crop").getAbsolutePath() + File.separator + name + ".png";
    }

    public static String getFreezeFilePath(String name) {
        return appDir("freeze").getAbsolutePath() + File.separator + name + ".png";
    }

    /**
     * Same fallback as appDir, the internal cache when the external one is null, but the folder is
     * not passed through dir.
     */
    public static File getCacheDirectory() {
        File dir = context().getExternalCacheDir();
        return dir != null ? dir : context().getCacheDir();
    }

    public static File getLogDir() {
        return appDir("log");
    }

    public static File getCrashDir() {
        return appDir("crash");
    }

    public static String getAlgorithmDataDir() {
        return appDir("algorithm").getAbsolutePath();
    }

    public static File getNleAlgorithmCacheDir() {
        return dir(getCacheDirectory(), "nle_algorithm");
    }

    public static File getOpenclProgressDir() {
        return dir(getCacheDirectory(), "opencl");
    }

    /**
     * Only the opencl folder is created; the file itself is named, not made.
     */
    public static File getProgressSeparatorFile() {
        return new File(getOpenclProgressDir(), "progress_separator");
    }
}
