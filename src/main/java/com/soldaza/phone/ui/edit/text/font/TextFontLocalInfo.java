package com.soldaza.phone.ui.edit.text.font;

import java.util.ArrayList;

/**
 * The fonts the app installs itself (system fonts): the script fallbacks and Roboto. Each has a
 * fixed resource id, its file name and its only key; they are loaded for text rendering but not
 * listed in the font panel. Unknown file names map to a key made from the name.
 */
public enum TextFontLocalInfo {
    RobotoRegular("10001", "Roboto-Regular.ttf", "roboto_regular"),
    NotoSansCJKRegular("10002", "NotoSansCJK-Regular.ttc", "noto_sans_cjk_regular"),
    NotoNaskhArabicBold("10003", "NotoNaskhArabic-Bold.ttf", "noto_naskh_arabic_bold"),
    NotoSansDevanagariUIRegular("10004", "NotoSansDevanagariUI-Regular.ttf", "noto_sans_devanagari_ui_regular"),
    NotoSansThaiRegular("10005", "NotoSansThai-Regular.ttf", "noto_sans_thai_regular");

    private final String id;
    private final String fileName;
    private final String onlyKey;

    TextFontLocalInfo(String id, String fileName, String onlyKey) {
        this.id = id;
        this.fileName = fileName;
        this.onlyKey = onlyKey;
    }

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getOnlyKey() {
        return onlyKey;
    }

    private static TextFontLocalInfo byName(String fileName) {
        for (TextFontLocalInfo info : values()) {
            if (info.fileName.equals(fileName)) {
                return info;
            }
        }
        return null;
    }

    /** File names of the installed system fonts. */
    public static ArrayList<String> getSystemFont() {
        ArrayList<String> names = new ArrayList<>();
        for (TextFontLocalInfo info : values()) {
            names.add(info.fileName);
        }
        return names;
    }

    /** The fixed id of a system font; any other font file is identified by its name. */
    public static String getIdFromName(String fileName) {
        TextFontLocalInfo info = byName(fileName);
        return info != null ? info.id : fileName;
    }

    /** The only key of a system font; any other font file gets its name without the extension, lower case. */
    public static String getOnlyKeyFromName(String fileName) {
        TextFontLocalInfo info = byName(fileName);
        if (info != null) {
            return info.onlyKey;
        }
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return (dot > 0 ? fileName.substring(0, dot) : fileName).toLowerCase(java.util.Locale.ROOT);
    }

    /** System fonts have no preview picture of their own: 0 (the panel then loads the font's thumbnail). */
    public static int getIconFromOnlyKey(String onlyKey) {
        return 0;
    }
}
