package app.core;

import java.lang.ref.Reference;
import java.util.List;

/** Look-ups in lists of weakly held listeners. */
public final class ListUtils {

    private ListUtils() {
    }

    /** Index of the first reference whose referent equals item, or -1. */
    public static <T> int indexOf(List<? extends Reference<T>> list, T item) {
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            Reference<T> ref = list.get(i);
            T value = ref == null ? null : ref.get();
            if (value == null ? item == null : value.equals(item)) return i;
        }
        return -1;
    }

    /** Index of the first reference to this very object (==), or -1. */
    public static <T> int indexOfReference(List<? extends Reference<T>> list, T item) {
        if (list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            Reference<T> ref = list.get(i);
            if (ref != null && ref.get() == item) return i;
        }
        return -1;
    }
}
