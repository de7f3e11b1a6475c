/*
 * Null-tolerant helpers: the emptiness checks for collections, maps and sparse arrays count null
 * as empty, and the sorts do nothing on a null list.
 */
package com.cydalin.mid.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T extends Comparable<? super T>> void sort(List<T> list) {
        if (list != null) Collections.sort(list);
    }

    /**
     * Sorts in place by the comparator; Collections.sort is stable, so equal elements keep their
     * order.
     */
    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        if (list != null) Collections.sort(list, comparator);
    }

    public static boolean isEmpty(android.util.SparseArray<?> array) {
        return array == null || array.size() == 0;
    }
}
