package util.queue;

import java.util.ArrayDeque;

/**
 * A queue of at most capacity elements: put blocks while full, take while empty. cancelWaiting
 * wakes the callers blocked at that moment (take then returns null, put drops its element);
 * later calls block again.
 */
public class BoundedBlockingQueue<E> implements CancellableBlockingQueue<E> {
    private final ArrayDeque<E> items = new ArrayDeque<>();
    private final int capacity;
    private long generation;

    public BoundedBlockingQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public synchronized void put(E e) throws InterruptedException {
        long gen = generation;
        while (items.size() >= capacity && gen == generation) {
            wait();
        }
        if (gen != generation) {
            return;
        }
        items.addLast(e);
        notifyAll();
    }

    @Override
    public synchronized E take() throws InterruptedException {
        long gen = generation;
        while (items.isEmpty() && gen == generation) {
            wait();
        }
        if (items.isEmpty()) {
            return null;
        }
        E e = items.pollFirst();
        notifyAll();
        return e;
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public synchronized void clear() {
        items.clear();
        notifyAll();
    }

    @Override
    public synchronized void cancelWaiting() {
        generation++;
        notifyAll();
    }
}
