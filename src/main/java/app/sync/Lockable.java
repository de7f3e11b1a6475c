/*
 * A lock taken with lock and given back with unlock; SpinLock implements it.
 */
package app.sync;

public interface Lockable {
    void lock();

    void unlock();
}
