package app.scheduling;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Array that grows when written past its end. Reads past the end return null.
 */
public final class ElementArray {
    private volatile AtomicReferenceArray<Object> array;

    public ElementArray(int i) {
        this.array = new AtomicReferenceArray(i);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int i) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        return i < atomicReferenceArray.length() ? atomicReferenceArray.get(i) : null;
    }

    public final void set(int i, Object element) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        int length = atomicReferenceArray.length();
        if (i < length) {
            atomicReferenceArray.set(i, element);
            return;
        }

        // Grow to at least double the size, copying the existing elements
        AtomicReferenceArray grown = new AtomicReferenceArray(i + 1 < length * 2 ? length * 2 : i + 1);
        for (int index = 0; index < length; index++) {
            grown.set(index, atomicReferenceArray.get(index));
        }
        grown.set(i, element);
        // The grown array is published only after it is filled, so readers see either the old
        // array or the complete new one.
        this.array = grown;
    }
}
