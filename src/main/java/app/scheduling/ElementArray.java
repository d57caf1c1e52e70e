/*
 * Stores objects in an atomic array. Reads past the end return null, and a write past the end
 * replaces the array with a larger copy. Because the field is volatile, readers see the newest
 * array.
 */
package app.scheduling;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class ElementArray {
    private volatile AtomicReferenceArray<Object> array;

    public ElementArray(int capacity) {
        this.array = new AtomicReferenceArray(capacity);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int index) {
        // The field is read once, so the length check and the read use the same array even if a
        // concurrent write swaps it.
        AtomicReferenceArray<Object> current = this.array;
        return index < current.length() ? current.get(index) : null;
    }

    public final void set(int index, Object element) {
        AtomicReferenceArray<Object> current = this.array;
        int length = current.length();
        if (index < length) {
            current.set(index, element);
            return;
        }

        // Grow to at least double the size, copying the existing elements
        AtomicReferenceArray grown = new AtomicReferenceArray(index + 1 < length * 2 ? length * 2 : index + 1);
        // The new length is the larger of index + 1 and twice the old length. From length 4, index
        // 5 gives 8 and index 10 gives 11.
        for (int i = 0; i < length; i++) {
            grown.set(i, current.get(i));
        }
        grown.set(index, element);
        this.array = grown;
    }
}
