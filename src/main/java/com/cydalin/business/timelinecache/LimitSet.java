package com.cydalin.business.timelinecache;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A set of at most limit elements in insertion order; adding to a full set drops the oldest.
 */
public class LimitSet<E> extends LinkedHashSet<E> {
    private final int limit;

    public LimitSet(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(E e) {
        boolean added = super.add(e);
        if (added && size() > limit) {
            Iterator<E> it = iterator();
            it.next();
            it.remove();
        }
        return added;
    }
}
