/*
 * Resource backed by a directory of images that picks the image matching the device language. The
 * constructor rejects a path that is missing, not a directory, or empty, then resolves the image
 * once into cachedResult. getImagePath repeats the lookup while the cache is still null. The
 * data.xml metadata file sits directly inside the same directory.
 */
package app.textstyle2;

import com.soldaza.phone.business.resource.impl.common.CommonResource;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import resourceapi.IResource;
import app.util2.LocaleUtils;

import java.io.File;

public final class FolderResource extends CommonResource implements IResource {

    public String cachedResult = null;
    
    public FolderResource(String resourceId, int level, String path, ResourceConfig.Item item, ResourceLanguageDelegate delegate) throws Exception {
        super(resourceId, level, path, item, delegate);

        File path2 = new File(getPath());
        // A directory holding only non-image files passes both checks, and findDataFile then
        // returns null.
        if (!path2.exists() || !path2.isDirectory()) {
            throw new Exception("Data is not a directory!");
        }
        File[] files = path2.listFiles();
        if (files == null || files.length <= 0) {
            throw new Exception("Data directory is empty!");
        }

        cachedResult = findDataFile();
    }

    @Override
    public String getImagePath() {
        // Only a null result is retried, so a folder with no matching image is scanned again on
        // every call.
        if (cachedResult == null) {
            cachedResult = findDataFile();
        }
        return cachedResult;
    }

    @Override
    public String getDataXmlPath() {
        String metadataFile = getPath() + ( File.separator + "data.xml" );
        return metadataFile;
    }

    
    /**
     * Suffixes match case-sensitively, so "photo.png" passes but "photo.PNG" does not.
     */
    public static boolean isImageFile(File dir, String name) {
        return  name.endsWith("png") ||
                name.endsWith("jpeg") ||
                name.endsWith("bmp") ||
                name.endsWith("jpg") ||
                name.endsWith("gif") ||
                name.endsWith("webp");
    }

    /**
     * Returns the first file whose upper-cased name contains key, so key must be upper case. For
     * example, "bg_c.png" becomes "BG_C.PNG" and matches "_C.". Scan order follows listFiles,
     * whose order is unspecified.
     */
    public final String findFileContaining(File[] list, String key) {
        for (File f : list) {
            if (f.getName().toUpperCase().contains(key)) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    // Returns the only image in the folder, or the one whose name carries the current language's suffix.
    public final String findDataFile() {
        String language = LocaleUtils.getLanguageCode();

        File[] files = (new File(getPath())).listFiles((dir, name) -> isImageFile(dir, name));
        if (files == null || files.length == 0) {
            return null;
        }

        // A lone image is used whatever the language.
        if (files.length == 1) {
            return files[0].getAbsolutePath();
        }

        // With several images one must carry the language suffix, or the result is null. For
        // example, under "ja" the files "a_C.png" and "a_E.png" give null.
        switch (language) {
            // Simplified Chinese
            case "zh-CN": return findFileContaining(files, "_C.");
            // Japanese
            case "ja": return findFileContaining(files, "_J.");
            // English and other languages
            default: return findFileContaining(files, "_E.");
        }
    }
}
