/*
 * Mutable state of the rating prompt, serialized by Gson into a single preference string. It holds
 * the count and time of distinct active days, whether the prompt has been dismissed, when that
 * last happened, and the version code of the last reset. equals and hashCode cover all five
 * fields.
 */
package app.rating;

public final class RatingRecord {
    /**
     * Number of distinct days of use counted so far. It starts at 0, which leaves the prompt
     * unavailable.
     */
    public int activeDay;
    /**
     * Time in milliseconds of the most recent counted day; 0 means no day has been counted.
     */
    public long activeDayTime;

    /**
     * True once the prompt has been dismissed after at least one active day. From then on,
     * availability follows the 30-day rule.
     */
    public boolean firstOpen;
    public long preShowTime;
    /**
     * Set only by reset, to 745. Loaded records with lower values are reset once.
     */
    public int currentVersionCode;

    public RatingRecord(int activeDay, long activeDayTime, boolean firstOpen, long preShowTime, int currentVersionCode) {
        this.activeDay = activeDay;
        this.activeDayTime = activeDayTime;
        this.firstOpen = firstOpen;
        this.preShowTime = preShowTime;
        this.currentVersionCode = currentVersionCode;
    }

    public RatingRecord() {
        this(0, 0, false, 0, 0);
    }

    public int getActiveDay() {
        return activeDay;
    }

    public long getActiveDayTime() {
        return activeDayTime;
    }

    public int getCurrentVersionCode() {
        return currentVersionCode;
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    public long getPreShowTime() {
        return preShowTime;
    }

    /**
     * Clears the counters and stamps version code 745, so later version checks leave this record
     * alone.
     */
    public void reset() {
        this.activeDay = 0;
        this.activeDayTime = 0;
        this.firstOpen = false;
        this.preShowTime = 0L;
        this.currentVersionCode = 745;
    }

    public void setActiveDay(int activeDay) {
        this.activeDay = activeDay;
    }

    public void setActiveDayTime(long activeDayTime) {
        this.activeDayTime = activeDayTime;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    public void setPreShowTime(long preShowTime) {
        this.preShowTime = preShowTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RatingRecord)) {
            return false;
        }
        RatingRecord other = (RatingRecord) o;
        if (activeDay != other.activeDay) {
            return false;
        }
        if (activeDayTime != other.activeDayTime) {
            return false;
        }
        if (firstOpen != other.firstOpen) {
            return false;
        }
        if (preShowTime != other.preShowTime) {
            return false;
        }
        return currentVersionCode == other.currentVersionCode;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the same five fields that equals compares,
        // keeping the two consistent.
        int result = Integer.hashCode(activeDay);
        result = result * 31 + Long.hashCode(activeDayTime);
        result = result * 31 + (firstOpen ? 1 : 0);
        result = result * 31 + Long.hashCode(preShowTime);
        return result * 31 + Integer.hashCode(currentVersionCode);
    }

    @Override
    public String toString() {
        return "NewRatingRecord(activeDay=" + activeDay + ", activeDayTime=" + activeDayTime + ", firstOpen=" + firstOpen
                + ", preShowTime=" + preShowTime + ", currentVersionCode=" + currentVersionCode + ")";
    }
}
