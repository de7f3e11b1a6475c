/*
 * Gives calendar positions of the current moment. Each method builds a fresh Calendar, so values
 * read in separate calls can disagree across a boundary such as midnight.
 */
package device;

import java.util.Calendar;

public final class FrequencyType {

    public static final FrequencyType instance = new FrequencyType();

    public final int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    public final int getMonth() {
        // Calendar.MONTH is zero-based, so 1 is added for the range 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public final int getQuarter() {
        // For example, May gives (5 - 1) / 3 = 1, so quarter 2.
        int out = (getMonth() - 1) / 3;
        return out + 1;
    }

    public final int getWeekOfYear() {
        return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
    }
}
