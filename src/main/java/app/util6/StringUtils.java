/*
 * Provides null-tolerant emptiness and blankness checks, plus a parser that pulls an integer out
 * of mixed text.
 */
package app.util6;

public class StringUtils {

    public static boolean isEmpty(String string) {
        return string == null || "".equals(string);
    }

    public static boolean isBlank(String string) {
        return isEmpty(string) || string.trim().length() == 0;
    }

    /**
     * Joins every digit before the first '.', ignoring other characters. A minus sign is kept only
     * when it comes first and precedes a digit, so "a-12b3.4" gives -123. Null or empty input
     * returns -1; no digits, or too many, throw NumberFormatException.
     */
    public static int parseLeadingInt(String string) {
        if (isEmpty(string)) {
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ('-' == chars[i]) {
                if (sb.length() == 0) {
                    if (i + 1 < chars.length && chars[i + 1] >= '0' && chars[i + 1] <= '9') {
                        sb.append("-");
                    }
                }
            }
            if (chars[i] >= '0' && chars[i] <= '9') {
                sb.append(chars[i]);
            }
            if ('.' == chars[i]) {
                break;
            }
        }
        String toParse = sb.toString();

        return Integer.parseInt(toParse);
    }
}
