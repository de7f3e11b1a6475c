/*
 * Parses a numeric string and formats it with grouping separators and no fraction digits:
 * "1234567.6" becomes "1,234,568". The separator follows the default locale, and text that is not
 * a number throws NumberFormatException.
 */
package app.util2;

import java.text.DecimalFormat;

public class NumberFormatUtil {
    /**
     * 添加千位分割符
     */
    public static String formatWithThousands(String numberStr) {
        double number = Double.parseDouble(numberStr);
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.applyPattern("#,###");
        return decimalFormat.format(number);
    }
}
