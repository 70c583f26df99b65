/*
 * Holds object slots that grow when a write goes past the end, while reads past the end return
 * null. Each method reads the volatile array reference once into a local, so it works on a single
 * array even if set swaps in a larger one at the same time. Growth copies every old slot into the
 * new array and then publishes it.
 */
package app.collection;


import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableArray {
    private volatile AtomicReferenceArray<Object> array;

    public GrowableArray(int size) {
        this.array = new AtomicReferenceArray<>(size);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int i) {
        AtomicReferenceArray<Object> arrayReference = this.array;
        return i < arrayReference.length() ? arrayReference.get(i) : null;
    }

    public final void set(int i, Object obj) {
        AtomicReferenceArray<Object> arrayReference = this.array;
        int oldLength = arrayReference.length();
        if (i < oldLength) {
            arrayReference.set(i, obj);
            return;
        }

        // The new length is at least double the old length. With length 4, set(10) makes max(11,
        // 8) = 11 slots and set(5) makes max(6, 8) = 8. Starting from size 0, set(0) makes max(1,
        // 0) = 1.
        AtomicReferenceArray<Object> newArrayReference = new AtomicReferenceArray<>(Math.max(i + 1, oldLength * 2));
        for (int j = 0; j < oldLength; j++) {
            newArrayReference.set(j, arrayReference.get(j));
        }

        newArrayReference.set(i, obj);
        this.array = newArrayReference;
    }
}
