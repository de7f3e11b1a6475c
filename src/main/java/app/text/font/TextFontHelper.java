/*
 * Keeps one shared registry of fonts loaded into the native font library and prepares the files it
 * loads from. addFontFile registers a font directory and fills two maps, font name to file name
 * and file name to font name; the getters, the script-based fallback in resolveFontForText and
 * getReplacementName all read those maps. refreshFonts copies config files, reinitializes the
 * native library, then registers the fonts directory plus any template font folders.
 * loadDefaultFontsAsync runs on the app executor: it copies system fonts and Roboto.xml into the
 * fonts directory and registers the font files as local resources. Its Future is kept so that
 * stopTasks can cancel it.
 */
package app.text.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import app.config.StoragePaths;
import app.log.LogDispatcher;
import app.resource3.ResourceManager;
import com.calnonex.component.base.component.res.LocalResource;
import app.resource4.ResourceNode;
import app.user.UserStateManager;
import app.util2.LocalProjectManager;

import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.ui.edit.text.font.TextFontLocalInfo;
import com.cydalin.jni.NativeCore;
import com.cydalin.jni.NativeFontLibrary;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.template4.TemplateGroup;
import app.ui.base2.AppContext;
import app.core.FileUtils;
import app.fileops.FileCopier;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class TextFontHelper {

    public TextFontHelper() {
    }

    /**
     * Holder class for the single instance returned by getInstance; every caller shares the maps
     * and task fields below.
     */
    public static class InstanceHolder {
        public static final TextFontHelper instance = new TextFontHelper();

        public static TextFontHelper getHelper() {
            return instance;
        }
    }

    public static TextFontHelper getInstance() {
        return InstanceHolder.getHelper();
    }

    public void setMarketFonts(ArrayList<MarketCommonBean> marketFonts) {
        this.marketFonts = marketFonts;
    }

    public ArrayList<MarketCommonBean> marketFonts;

    /**
     * Detects which font name the given file added by comparing the library's names before and
     * after adding it. The first name that is new to the library and not already mapped is
     * recorded both ways and returned. For example, with names {A, B} before and {A, B, C} after,
     * C is mapped to the file name. If nothing new appears, as when the same file was added
     * before, the name recorded earlier for that file name is returned, or null. Only one name is
     * recorded per file, even if it adds several.
     */
    public String addFontFile(File fontFile) {
        if (fontFile == null) {
            return null;
        }
        String fontName;
        int count = NativeFontLibrary.getFontCount();
        // Used as a set of the names present before the add; the "true" values are never read.
        HashMap<String, String> systemFontsName = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            fontName = NativeFontLibrary.getFontName(i);
            systemFontsName.put(fontName, "true");
        }
        NativeFontLibrary.addFonts(fontFile.getAbsolutePath());
        count = NativeFontLibrary.getFontCount();
        if (fileNameByFont == null) {
            fileNameByFont = new HashMap<>(20);
        }

        if (fontNameByKey == null) {
            fontNameByKey = new HashMap<>(20);
        }

        for (int i = 0; i < count; i++) {
            fontName = NativeFontLibrary.getFontName(i);
            if (systemFontsName.get(fontName) == null && fileNameByFont.get(fontName) == null) {
                fileNameByFont.put(fontName, fontFile.getName());
                fontNameByKey.put(fontFile.getName(), fontName);
                return fontName;
            }
        }
        // Keyed by getName(), so two files with the same last path segment share one entry.
        return fontNameByKey.get(fontFile.getName());
    }

    /**
     * The library is reinitialized before any directory is added, and only subdirectories of the
     * fonts directory are added; loose files there are skipped.
     */
    public void refreshFonts() {
        copyConfigAndFonts(AppContext.getInstance().getApplication());
        NativeFontLibrary.init();
        File fontsDir = StoragePaths.getFontsDir();
        File[] fontDirs = fontsDir.listFiles();
        if (fontDirs != null) {
            for (File dir : fontDirs) {
                if (dir.isDirectory()) {
                    addFontFile(dir);
                }
            }
        }

        // Only projects whose template mode is 10 also load the template's own fonts.
        if (LocalProjectManager.getInstance().getCurrentProject() != null && LocalProjectManager.getInstance().getCurrentProject().getTemplateMode() == 10) {
            String templateId = LocalProjectManager.getInstance().getCurrentProject().getTemplateId();
            TemplateGroup group = ResourceManager.getInstance().getWatermarkModule().getTemplateGroup(templateId);
            if (group != null && !CollectionUtils.isEmpty(group.getItems())) {
                // Fonts are taken from the "font" folder under the first item of the template
                // group, then from each TextTemplateClip's font path that is an existing
                // directory.
                String path = group.getItems().get(0).getPath() + File.separator + "font";
                File fontFileDir = new File(path);
                if (fontFileDir.exists() && fontFileDir.isDirectory()) {
                    File[] files = fontFileDir.listFiles();
                    if (files != null) {
                        for (File dir : files) {
                            if (dir.isDirectory()) {
                                addFontFile(dir);
                            }
                        }
                    }
                }
                NonLinearEditingDataSource dataSource = LocalProjectManager.getInstance().getCurrentProject().getDataSource();
                if (dataSource != null && dataSource.getClips() != null) {
                    for (Clip clip : dataSource.getClips()) {
                        if (clip instanceof TextTemplateClip) {
                            File fontFile = new File(((TextTemplateClip) clip).getFontPath());
                            if (fontFile.exists() && fontFile.isDirectory()) {
                                addFontFile(fontFile);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Accepts only names ending in .ttf, .otf or .ttc, resolved inside the fonts directory. A file
     * is deleted after the font module registers it, that is, when addLocalResource returns
     * non-null.
     */
    public final void loadFontFiles(String[] fonts) {
        if (fonts == null) {
            return;
        }

        for (String fontName : fonts) {
            if (fontName.endsWith(".ttf") || fontName.endsWith(".otf") || fontName.endsWith(".ttc")) {
                File fontFile = new File(StoragePaths.getFontsDir(), fontName);
                ResourceNode node = buildFontInfo(fontFile.getName());
                if (ResourceManager.getInstance().getFontModule().addLocalResource(fontFile, null, node) != null) {
                    FileUtils.delete(fontFile);
                }
            }
        }
    }

    /**
     * Builds a font resource node: id and only-key come from TextFontLocalInfo by name, version is
     * "1.0.0", area is 1, owner is the current user id as a string, and category and tags are
     * null. The only-key is passed in two argument positions.
     */
    public final ResourceNode buildFontInfo(String fontName) {
        String id = getFontId(fontName);
        String download = buildDownloadUrl(fontName);
        String onlyKey = getOnlyKey(fontName);
        LogDispatcher.error("1718test", "fontName == " + fontName + ", id == " + id + ", onlyKey == " + onlyKey);

        String version = "1.0.0";
        String owner = String.valueOf(UserStateManager.getInstance().getUserId());
        String category = null;
        int areaId = 1;
        String tags = null;
        return ResourceManager.getInstance().getFontModule().createNode(id,
                1, download,
                null, onlyKey, areaId,
                category, owner, tags, version, onlyKey);
    }

    public final String buildDownloadUrl(String name) {
        return "https://" + name;
    }

    public ArrayList<MarketCommonBean> getMarketFonts() {
        return marketFonts;
    }

    /**
     * Returns null when the font module has no resource for the key.
     */
    public File getFontFile(String key) {
        LocalResource node = ResourceManager.getInstance().getFontModule().getResource(key);
        if (node != null) {
            return new File(node.getPath());
        }
        return null;
    }

    public final String getFontId(String fontName) {
        return TextFontLocalInfo.getIdFromName(fontName);
    }

    public int getFontIcon(String key) {
        return TextFontLocalInfo.getIconFromOnlyKey(key);
    }

    /**
     * Creates the map lazily, so this returns null rather than failing before any font is
     * registered.
     */
    public String getFontNameByKey(String key) {
        if (fontNameByKey == null) {
            fontNameByKey = new HashMap<>(20);
        }

        return fontNameByKey.get(key);
    }

    public String getArabicFontName() {
        return getFontNameByKey(TextFontLocalInfo.NotoNaskhArabicBold.getOnlyKey());
    }

    public String getCjkFontName() {
        return getFontNameByKey(TextFontLocalInfo.NotoSansCJKRegular.getOnlyKey());
    }

    public String getDevanagariFontName() {
        return getFontNameByKey(TextFontLocalInfo.NotoSansDevanagariUIRegular.getOnlyKey());
    }

    /**
     * The Japanese, Korean and CJK getters all look up the same only-key, so they return the same
     * name.
     */
    public String getJapaneseFontName() {
        return getFontNameByKey(TextFontLocalInfo.NotoSansCJKRegular.getOnlyKey());
    }

    public String getKoreanFontName() {
        return getFontNameByKey(TextFontLocalInfo.NotoSansCJKRegular.getOnlyKey());
    }

    public String getThaiFontName() {
        return getFontNameByKey(TextFontLocalInfo.NotoSansThaiRegular.getOnlyKey());
    }

    public String getRobotoFontName() {
        return getFontNameByKey(TextFontLocalInfo.RobotoRegular.getOnlyKey());
    }

    /**
     * Filled only by addFontFile and keyed by font file name; the script getters above look up
     * their only-key here.
     */
    public HashMap<String, String> fontNameByKey;
    public HashMap<String, String> fileNameByFont;

    public String getFileNameByFont(String fontName) {
        if (fileNameByFont == null) {
            return null;
        }
        return fileNameByFont.get(fontName);
    }

    /**
     * Returns null when the font is already mapped to a file, and the Roboto name otherwise. It
     * reads fileNameByFont directly, so addFontFile must have created that map first.
     */
    public String getReplacementName(String fontName) {
        if (fileNameByFont.get(fontName) != null) {
            return null;
        }
        return getFontNameByKey(TextFontLocalInfo.RobotoRegular.getOnlyKey());
    }

    public String getOnlyKey(String fontName) {
        return TextFontLocalInfo.getOnlyKeyFromName(fontName);
    }

    public static boolean containsFileName(ArrayList<String> systemFonts, File pathname) {
        return systemFonts.contains(pathname.getName());
    }

    /**
     * Lists "system/fonts" and keeps only files whose names appear in
     * TextFontLocalInfo.getSystemFont().
     */
    public File[] getSystemFontFiles() {
        ArrayList<String> systemFonts = TextFontLocalInfo.getSystemFont();
        FileFilter filter = pathname -> containsFileName(systemFonts, pathname);
        return new File("system/fonts").listFiles(filter);
    }

    /**
     * Each file is copied only when missing. A failed copy of the first file returns early, so
     * Roboto.xml is not attempted in that call.
     */
    public final void copyConfigAndFonts(Context context) {
        File configFile = new File(NativeCore.getResourcePath(), "dtype.inf");
        if (!configFile.exists() || !configFile.isFile()) {
            AssetManager manager = context.getAssets();
            try {
                InputStream inputStream = manager.open("configs/dtype.inf");
                FileUtils.copyStream(inputStream, configFile);
                inputStream.close();
            } catch (Exception e) {
                return;
            }
        }

        File robotoXml = new File(StoragePaths.getFontsDir(), "Roboto.xml");
        if (!robotoXml.exists() || !robotoXml.isFile()) {
            AssetManager manager = context.getAssets();
            try {
                InputStream inputStream = manager.open("resources/fonts/Roboto.xml");
                FileUtils.copyStream(inputStream, robotoXml);
                inputStream.close();
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Future of the last loadDefaultFontsAsync submission; each call replaces it, and stopTasks
     * clears it.
     */
    public java.util.concurrent.Future<?> defaultFontsTask;

    public void loadDefaultFontsAsync() {
        defaultFontsTask = AppContext.getInstance().getExecutor().submit(this::loadDefaultFonts);
    }

    /** Cancels the default-font load when it has not run yet (or interrupts it). */
    public void stopTasks() {
        if (defaultFontsTask != null) {
            defaultFontsTask.cancel(true);
            defaultFontsTask = null;
        }
    }

    /**
     * setLoaded(true) is reached only when copying and loading finish without an exception;
     * exceptions are logged and the module stays unloaded.
     */
    private void loadDefaultFonts() {
        try {
            copyDefaultAssets();
            File fontsDir = StoragePaths.getFontsDir();
            // This filter matches the suffix without a dot, e.g. "fontttf"; loadFontFiles then
            // skips such names because it requires ".ttf", ".otf" or ".ttc".
            String[] fontList = fontsDir.list((dir, name) -> isFontFileName(dir, name));
            if (fontList != null && fontList.length > 0) {
                loadFontFiles(fontList);
            }
            ResourceManager.getInstance().getFontModule().setLoaded(true);
        } catch (Exception e) {
            LogDispatcher.error("TextFontHelper", "initDefaultFont err == " + Log.getStackTraceString(e));
        }
    }

    /**
     * The dir argument is unused; the check depends on the name alone.
     */
    public static boolean isFontFileName(File dir, String name) {
        return name.endsWith("ttf") || name.endsWith("otf") || name.endsWith("ttc");
    }

    /**
     * Copying is skipped when the fonts directory already holds an entry named like the Roboto
     * only-key (ignoring case) that contains files. Otherwise every matching system font is copied
     * in, followed by Roboto.xml if it is missing.
     */
    public final void copyDefaultAssets() {
        File fontsDir = StoragePaths.getFontsDir();
        File[] list = fontsDir.listFiles();
        if (list != null && list.length > 0) {
            for (File file1 : list) {
                if (TextFontLocalInfo.RobotoRegular.getOnlyKey().equalsIgnoreCase(file1.getName())) {
                    if (file1.listFiles() != null && file1.listFiles().length > 0) {
                        return;
                    }
                }
            }
        }
        File[] defaultFonts = getSystemFontFiles();
        for (File file : defaultFonts) {
            FileCopier.copy(file.getAbsolutePath(), fontsDir + File.separator + file.getName());
        }

        File robotoXml = new File(StoragePaths.getFontsDir(), "Roboto.xml");
        if (!robotoXml.exists() || !robotoXml.isFile()) {
            AssetManager manager = AppContext.getInstance().getApplication().getAssets();
            try {
                InputStream inputStream = manager.open("resources/fonts/Roboto.xml");
                FileUtils.copyStream(inputStream, robotoXml);
                inputStream.close();
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Returns true for any pair of names; neither argument is read.
     */
    public boolean isFontReplaceable(String fontName, String strokeFontName) {
        return true;
    }

    /**
     * Picks a font able to show the text. Empty text gets Roboto. Otherwise the first matching
     * script check in this order decides: Hindi, CJK, Korean, Chinese, Arabic, Thai. If the
     * current font already fits that script, the current name is kept. For example, Thai text with
     * a non-Thai font returns getThaiFontName. The fallback is null when that font's key was never
     * registered.
     */
    public String resolveFontForText(String finalText, String fontName) {
        if(TextUtils.isEmpty(finalText)) {
            return getRobotoFontName();
        }

        if(ScriptUtils.containsHindi(finalText)) {
            LogDispatcher.error("1718test", "text == " + finalText + " is india, curFontName == " + fontName);

            if (!ScriptUtils.isDevanagariFont(fontName)) {
                String devaName = TextFontHelper.getInstance().getDevanagariFontName();
                return devaName;
            }
        } else if(ScriptUtils.containsCjk(finalText)) {
            LogDispatcher.error("1718test", "text == " + finalText + " is ja, curFontName == " + fontName);
            if (!ScriptUtils.isCjkFallbackFont(fontName)) {
                String jpName = TextFontHelper.getInstance().getJapaneseFontName();
                return jpName;
            }
        } else if(ScriptUtils.containsKorean(finalText)) {
            LogDispatcher.error("1718test", "text == " + finalText + " is ko, curFontName == " + fontName);
            if (!ScriptUtils.isCjkBasicFont(fontName)) {
                String koName = TextFontHelper.getInstance().getKoreanFontName();
                return koName;
            }
        } else if(ScriptUtils.containsChinese(finalText)) {
            if (!ScriptUtils.isCjkFont(fontName)) {
                String sc = TextFontHelper.getInstance().getCjkFontName();
                return sc;
            }
        } else if(ScriptUtils.containsArabic(finalText)) {
            LogDispatcher.error("1718test", "text == " + finalText + " is ar, curFontName == " + fontName);
            if (!ScriptUtils.isNotoNaskhArabicFont(fontName)) {
                String arName = TextFontHelper.getInstance().getArabicFontName();
                return arName;
            }
        } else if(ScriptUtils.containsThai(finalText)) {
            LogDispatcher.error("1718test", "text == " + finalText + " is thai, curFontName == " + fontName);
            if (!ScriptUtils.isThaiFont(fontName)) {
                String thaiName = TextFontHelper.getInstance().getThaiFontName();
                return thaiName;
            }
        } else if(TextUtils.isEmpty(fontName)) {
            return getInstance().getRobotoFontName();
        }
        // Returned both when no replacement was needed and when no script was detected.
        return fontName;
    }
}
