package app.text.font;

public class ScriptUtils {

    /**
     * Checks only single chars from U+4E00 to U+9FA5; null gives false.
     */
    public static boolean containsChinese(String str) {
        if (str == null) {
            return false;
        }
        char[] charArray = str.toCharArray();
        for (char c : charArray) {
            if (c >= 19968 && c <= 40869) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsHindi(String str) {
        // These checks throw on null. The loop steps through the string one code point at a time.
        for (int i = 0; i < str.length(); i += Character.charCount(str.codePointAt(i))) {
            int codePointAt = str.codePointAt(i);
            if (codePointAt >= 2304 && codePointAt <= 2431) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsCjk(String str) {
        for (int i = 0; i < str.length(); i += Character.charCount(str.codePointAt(i))) {
            int codePointAt = str.codePointAt(i);
            // This range starts at U+0800 and ends at U+4E00, so it also matches many non-CJK
            // scripts.
            if (codePointAt >= 2048 && codePointAt <= 19968) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsKorean(String str) {
        for (int i = 0; i < str.length(); i += Character.charCount(str.codePointAt(i))) {
            int codePointAt = str.codePointAt(i);
            // Matches Hangul syllables or Hangul compatibility jamo.
            if ((codePointAt >= 44032 && codePointAt <= 55203) || (codePointAt >= 12592 && codePointAt <= 12687)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsArabic(String str) {
        for (int i = 0; i < str.length(); i += Character.charCount(str.codePointAt(i))) {
            int codePointAt = str.codePointAt(i);
            if (codePointAt >= 1536 && codePointAt <= 1760) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsThai(String str) {
        for (int i = 0; i < str.length(); i += Character.charCount(str.codePointAt(i))) {
            int codePointAt = str.codePointAt(i);
            if (codePointAt >= 3584 && codePointAt <= 3711) {
                return true;
            }
        }
        return false;
    }


    /**
     * Names compare case-insensitively; a null name never matches.
     */
    public static boolean isNotoNaskhArabicFont(String str) {
        for (String name : new String[]{"Noto Naskh Arabic Bold"}) {
            if (name.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCjkFont(String str) {
        for (String name : new String[]{"Liu Jian Mao Cao Regular", "Long Cang Regular", "Ma Shan Zheng Regular", "ZCOOL KuaiLe Regular", "ZCOOL QingKe HuangYou Regular", "ZCOOL XiaoWei Regular", "Noto Sans CJK JP", "Noto Sans CJK TC Light", "zcoolwenyiti", "YRDZST-Semibold", "FZShuSong-Z01S"}) {
            if (name.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDevanagariFont(String str) {
        String[] strArr = {"Noto Sans Devanagari UI Regular"};
        for (int i = 0; i < 1; i++) {
            String name = strArr[i];
            if (name.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCjkFallbackFont(String str) {
        // A subset of isCjkFont.
        for (String name : new String[]{"Noto Sans CJK TC Light", "Noto Sans CJK JP", "FZShuSong-Z01S"}) {
            if (name.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCjkBasicFont(String str) {
        String[] strArr = {"Noto Sans CJK TC Light", "Noto Sans CJK JP"};
        for (int i = 0; i < 2; i++) {
            String name = strArr[i];
            if (name.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }


    public static boolean isThaiFont(String str) {
        String[] strArr = {"Noto Sans Thai"};
        for (int i = 0; i < 1; i++) {
            String name = strArr[i];
            if (name.equalsIgnoreCase(str)) {
                return true;
            }
        }
        return false;
    }

}
