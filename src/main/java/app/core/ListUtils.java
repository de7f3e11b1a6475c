package app.core;

import java.util.List;

/** Index look-ups in listener lists. */
public final class ListUtils {

    private ListUtils() {
    }

    /** Index of the first element equal to item, or -1. */
    public static <T> int indexOf(List<T> list, T item) {
        return list == null ? -1 : list.indexOf(item);
    }

    /** Index of this very object (==, not equals), or -1. */
    public static <T> int indexOfReference(List<T> list, T item) {
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) return i;
        }
        return -1;
    }
}
