/*
 * Answers two kinds of questions with linear scans. One kind asks whether a string holds any value
 * in a fixed numeric range. The other asks whether a font name matches, ignoring case, one entry
 * of a fixed list. Each check returns at the first hit and returns false when nothing matches.
 */
package app.text.font;

public class ScriptUtils {

    /**
     * Unlike the other contains checks, this one returns false for null and compares UTF-16 chars,
     * not code points. Surrogate halves start at 55296, above the 19968..40869 range, so a
     * character outside the basic plane never matches.
     */
    public static boolean containsChinese(String text) {
        if (text == null) {
            return false;
        }
        char[] charArray = text.toCharArray();
        for (char c : charArray) {
            if (c >= 19968 && c <= 40869) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsHindi(String text) {
        // These checks throw on null. The loop steps through the string one code point at a time.
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int codePoint = text.codePointAt(i);
            if (codePoint >= 2304 && codePoint <= 2431) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bounds are inclusive, so 19968 matches both here and in containsChinese.
     */
    public static boolean containsCjk(String text) {
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int codePoint = text.codePointAt(i);
            if (codePoint >= 2048 && codePoint <= 19968) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsKorean(String text) {
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int codePoint = text.codePointAt(i);
            // Two inclusive ranges. For example, 12592 matches through the second range alone.
            if ((codePoint >= 44032 && codePoint <= 55203) || (codePoint >= 12592 && codePoint <= 12687)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsArabic(String text) {
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int codePoint = text.codePointAt(i);
            if (codePoint >= 1536 && codePoint <= 1760) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsThai(String text) {
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int codePoint = text.codePointAt(i);
            if (codePoint >= 3584 && codePoint <= 3711) {
                return true;
            }
        }
        return false;
    }


    /**
     * A one-name list. A null fontName gives false because equalsIgnoreCase(null) is false, and
     * this holds for every name check below.
     */
    public static boolean isNotoNaskhArabicFont(String fontName) {
        for (String name : new String[]{"Noto Naskh Arabic Bold"}) {
            if (name.equalsIgnoreCase(fontName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCjkFont(String fontName) {
        // This list includes every name that isCjkFallbackFont accepts, so any fallback font also
        // counts as a CJK font here.
        for (String name : new String[]{"Liu Jian Mao Cao Regular", "Long Cang Regular", "Ma Shan Zheng Regular", "ZCOOL KuaiLe Regular", "ZCOOL QingKe HuangYou Regular", "ZCOOL XiaoWei Regular", "Noto Sans CJK JP", "Noto Sans CJK TC Light", "zcoolwenyiti", "YRDZST-Semibold", "FZShuSong-Z01S"}) {
            if (name.equalsIgnoreCase(fontName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDevanagariFont(String fontName) {
        String[] fontNames = {"Noto Sans Devanagari UI Regular"};
        // The bound 1 is the array length written out, so adding a name means changing the bound
        // too.
        for (int i = 0; i < 1; i++) {
            String name = fontNames[i];
            if (name.equalsIgnoreCase(fontName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts every name that isCjkBasicFont accepts, plus one more.
     */
    public static boolean isCjkFallbackFont(String fontName) {
        for (String name : new String[]{"Noto Sans CJK TC Light", "Noto Sans CJK JP", "FZShuSong-Z01S"}) {
            if (name.equalsIgnoreCase(fontName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCjkBasicFont(String fontName) {
        String[] fontNames = {"Noto Sans CJK TC Light", "Noto Sans CJK JP"};
        // The bound 2 must match the array's length.
        for (int i = 0; i < 2; i++) {
            String name = fontNames[i];
            if (name.equalsIgnoreCase(fontName)) {
                return true;
            }
        }
        return false;
    }


    public static boolean isThaiFont(String fontName) {
        String[] fontNames = {"Noto Sans Thai"};
        for (int i = 0; i < 1; i++) {
            String name = fontNames[i];
            if (name.equalsIgnoreCase(fontName)) {
                return true;
            }
        }
        return false;
    }

}
