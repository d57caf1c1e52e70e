/*
 * Implements one fixed-size ring of a lock-free FIFO queue. Head, tail and two flags share one
 * long, updated by compare-and-set. When a ring fills up, allocateNext freezes it and copies its
 * live slots into a ring twice as large, linked through `_next`. Producers and consumers that find
 * the frozen flag move on to that ring. Slots that were reserved but not yet written are copied as
 * IndexMarker placeholders, and the late producer fills them in the next ring.
 */
package app.scheduling;

import marker.NamedMarker;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class LockFreeTaskQueueCore {
    public static final NamedMarker REMOVED_FROZEN = new NamedMarker("REMOVE_FROZEN", 2);
    /**
     * Gives compare-and-set access to the link to the larger ring, which is published only once.
     */
    public static final AtomicReferenceFieldUpdater NEXT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeTaskQueueCore.class, Object.class, "_next");
    public static final AtomicLongFieldUpdater STATE_UPDATER = AtomicLongFieldUpdater.newUpdater(LockFreeTaskQueueCore.class, "_state");
    public final AtomicReferenceArray array;
    public final int capacity;
    public final boolean blocking;
    public final int mask;
    private volatile Object _next = null;
    // _state packs the head (bits 0-29), the tail (bits 30-59), the frozen flag (bit 60) and the closed flag (bit 61)
    private volatile long _state = 0;

    public LockFreeTaskQueueCore(int capacity, boolean blocking) {
        this.capacity = capacity;
        this.blocking = blocking;
        this.mask = capacity - 1;
        this.array = new AtomicReferenceArray(capacity);
        // The mask must fit in the 30-bit head and tail fields.
        if (this.mask > 1073741823) {
            throw new IllegalStateException("Check failed.".toString());
        }
        // The capacity must be a power of two, so index & mask wraps correctly. For example, 8 & 7
        // is 0 and passes, while 6 & 5 is 4 and fails.
        if ((this.capacity & this.mask) != 0) {
            throw new IllegalStateException("Check failed.".toString());
        }
    }

    public final int addLast(Object element) {
        while (true) {
            long state = this._state;
            // If either flag is set, the result is 2 when the closed bit is set and 1 when only
            // the frozen bit is set. 0 is returned only after a successful insert.
            if ((state & 3458764513820540928L) != 0) {
                return (state & 2305843009213693952L) != 0 ? 2 : 1;
            }
            int head = (int) (1073741823 & state);
            int tail = (int) ((state & 1152921503533105152L) >> 30);
            int mask = this.mask;
            // The ring counts as full once the tail is two slots behind the head. With capacity 8
            // and head 0, a tail of 6 is refused.
            if (((tail + 2) & mask) == (head & mask)) {
                return 1;
            }
            // In non-blocking mode, a non-null slot at the tail means a consumer has moved the
            // head but not yet cleared the slot. A ring of at least 1024 that is at most half full
            // retries; otherwise it returns 1.
            if (!blocking && this.array.get(tail & mask) != null) {
                int capacity = this.capacity;
                if (capacity >= 1024 && ((tail - head) & 1073741823) <= (capacity >> 1)) {
                    continue;
                }
                return 1;
            }
            int newTail = (tail + 1) & 1073741823;
            // Only the tail bits are replaced, and the slot is reserved before the element is
            // written. Until the write below, consumers see null at this position.
            if (STATE_UPDATER.compareAndSet(this, state, (~1152921503533105152L & state) | ((long) newTail << 30))) {
                this.array.set(tail & mask, element);
                // If the queue was frozen meanwhile, move the element into the placeholder of the next queue
                LockFreeTaskQueueCore current = this;
                while ((current._state & 1152921504606846976L) != 0) {
                    current = current.allocateNext();
                    AtomicReferenceArray nextArray = current.array;
                    int index = current.mask & tail;
                    Object placeholder = nextArray.get(index);
                    // The element goes into the next ring only where the copy left a marker for
                    // this exact tail. Any other value means the element was already copied, and
                    // the walk stops.
                    if (placeholder instanceof IndexMarker && ((IndexMarker) placeholder).index == tail) {
                        nextArray.set(index, element);
                    } else {
                        current = null;
                    }
                    if (current == null) {
                        break;
                    }
                }
                return 0;
            }
        }
    }

    /**
     * Returns true if the ring is closed, either now or before. Returns false if it is already
     * frozen, since a frozen ring can no longer be closed.
     */
    public final boolean close() {
        long state;
        do {
            state = this._state;
            if ((state & 2305843009213693952L) != 0) {
                return true;
            }
            if ((state & 1152921504606846976L) != 0) {
                return false;
            }
        } while (!STATE_UPDATER.compareAndSet(this, state, state | 2305843009213693952L));
        return true;
    }

    public final int size() {
        long state = this._state;
        // The subtraction is masked to 30 bits, so wrapped counters still work. Head 1073741822
        // and tail 2 give 4.
        return ((int) ((state & 1152921503533105152L) >> 30)) - ((int) (1073741823 & state)) & 1073741823;
    }

    public final boolean isEmpty() {
        long state = this._state;
        return ((int) (1073741823 & state)) == ((int) ((state & 1152921503533105152L) >> 30));
    }

    /**
     * Sets the frozen bit first, so no further adds or removes succeed here, and then returns the
     * next ring. Concurrent callers race to publish their copy, and every caller gets the one that
     * won.
     */
    public final LockFreeTaskQueueCore allocateNext() {
        while (true) {
            long state = this._state;
            if ((state & 1152921504606846976L) == 0) {
                long frozenState = 1152921504606846976L | state;
                if (!STATE_UPDATER.compareAndSet(this, state, frozenState)) {
                    continue;
                }
                state = frozenState;
            }
            while (true) {
                LockFreeTaskQueueCore next = (LockFreeTaskQueueCore) this._next;
                if (next != null) {
                    return next;
                }
                AtomicReferenceFieldUpdater nextUpdater = NEXT_UPDATER;
                LockFreeTaskQueueCore newQueue = new LockFreeTaskQueueCore(this.capacity * 2, this.blocking);
                int head = (int) (1073741823 & state);
                int tail = (int) ((1152921503533105152L & state) >> 30);
                while (true) {
                    int mask = this.mask;
                    int index = head & mask;
                    if (index == (mask & tail)) {
                        break;
                    }
                    Object element = this.array.get(index);
                    // A null slot here is reserved but not yet written. It is copied as a marker
                    // keyed by the unmasked counter, so the late producer can find it.
                    if (element == null) {
                        element = new IndexMarker(head);
                    }
                    // The counter is unmasked and is masked again with the larger ring's mask,
                    // because positions move when the capacity doubles.
                    newQueue.array.set(newQueue.mask & head, element);
                    head++;
                }
                // The copy keeps this ring's head, tail and closed bit but clears the frozen bit.
                newQueue._state = ~1152921504606846976L & state;
                // Spin until this queue's next queue has been published
                while (!nextUpdater.compareAndSet(this, null, newQueue) && nextUpdater.get(this) == null) {
                }
            }
        }
    }

    /**
     * Returns REMOVED_FROZEN when the ring is frozen, so the caller moves on to the next ring. It
     * returns null when the ring is empty, when the head slot is not yet written in blocking mode,
     * or when the head slot holds a marker.
     */
    public final Object removeFirstOrNull() {
        Object element;
        long newHead;
        while (true) {
            long state = this._state;
            if ((state & 1152921504606846976L) != 0) {
                return REMOVED_FROZEN;
            }
            int head = (int) (state & 1073741823L);
            int mask = this.mask;
            int index = mask & head;
            if ((((int) ((1152921503533105152L & state) >> 30)) & mask) == index) {
                return null;
            }
            element = this.array.get(index);
            // A reserved but unwritten head slot makes blocking mode return null, while
            // non-blocking mode spins until the producer writes it.
            if (element == null) {
                if (this.blocking) {
                    return null;
                }
                continue;
            }
            if (element instanceof IndexMarker) {
                return null;
            }
            newHead = (head + 1) & 1073741823;
            if (STATE_UPDATER.compareAndSet(this, state, (state & ~1073741823L) | newHead)) {
                // The head is advanced before the slot is cleared. Producers that see the slot
                // still set in non-blocking mode handle this window in addLast.
                this.array.set(this.mask & head, null);
                return element;
            }
            // Only non-blocking mode retries the whole read after losing the race. Blocking mode
            // keeps the element it already read and commits the head move below.
            if (this.blocking) {
                break;
            }
        }
        // Follows the chain of rings to the first one not frozen, then sets its head to the value
        // computed above and clears that slot. The element read earlier is returned.
        LockFreeTaskQueueCore current = this;
        while (true) {
            long state = current._state;
            int head = (int) (state & 1073741823L);
            if ((state & 1152921504606846976L) != 0) {
                current = current.allocateNext();
            } else {
                if (!STATE_UPDATER.compareAndSet(current, state, (state & ~1073741823L) | newHead)) {
                    continue;
                }
                current.array.set(current.mask & head, null);
                current = null;
            }
            if (current == null) {
                return element;
            }
        }
    }
}
