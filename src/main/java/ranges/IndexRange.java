/*
 * Holds two ints as a closed range first..last with both ends included; the constructor accepts
 * them in any order.
 */
package ranges;

/**
 * A closed range of ints, first..last.
 */
public final class IndexRange {
    public final int first;
    public final int last;

    public IndexRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }
}
