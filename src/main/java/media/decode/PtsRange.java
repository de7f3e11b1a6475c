/*
 * Mutable closed pts interval [start, end] used by the decode classes; both ends default to -1,
 * which marks it invalid until they are set.
 */
package media.decode;

/** pts 范围 [start, end]
 */
public final class PtsRange {
    public long start = -1;
    public long end = -1;

    public PtsRange() {
    }

    public PtsRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isValid() {
        // Valid only when both ends are non-negative and in order, so a single point such as [40,
        // 40] counts as valid.
        return start >= 0 && end >= 0 && start <= end;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void set(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public void copyFrom(PtsRange ptsRange) {
        this.start = ptsRange.start;
        this.end = ptsRange.end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + "]";
    }
}
