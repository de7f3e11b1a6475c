/*
 * Declares one method that returns a copy of type T.
 */
package com.cydalin.mid.base;

public interface ICopying<T> {
    T copy();
}
