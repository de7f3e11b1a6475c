/*
 * FIFO queue over a circular array whose length stays a power of two, so indices wrap with a bit
 * mask. head == tail means empty, so addLast grows as soon as the last free slot is filled.
 */
package util.queue2

/**
 * Continuous buffer-based implementation of queue-like interface with amortized O(1) [addLast]
 * and [removeFirst] operations.
 */
open class ArrayQueue<T : Any> {
    @JvmField
    var elements = arrayOfNulls<Any?>(16)
    @JvmField
    var head = 0
    @JvmField
    var tail = 0

    @Suppress("UNCHECKED_CAST")
    fun removeFirst(): T? {
        if (isEmpty()) return null
        val element = elements[head]
        elements[head] = null // Clean-up slot, element removed
        // This parses as (head + 1) and (size - 1): with 16 slots, head 15 wraps to 0.
        head = (head + 1) and elements.size - 1
        return element as T
    }

    fun isEmpty(): Boolean {
        return head == tail
    }

    fun addLast(element: T) {
        elements[tail] = element
        tail = (tail + 1) and elements.size - 1
        if (tail == head) {
            grow()
        }
    }

    fun grow() {
        val oldSize = elements.size
        val newElements = arrayOfNulls<Any?>(oldSize.shl(1))

        // Unrolls the ring: with 16 slots and head 5, slots 5..15 move to 0..10 and slots 0..4
        // move to 11..15, then tail becomes 16.
        elements.copyInto(newElements, 0, head)
        elements.copyInto(newElements, oldSize - head, 0, head)

        elements = newElements
        head = 0
        tail = oldSize
    }

}
