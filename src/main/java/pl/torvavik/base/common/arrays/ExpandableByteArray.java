package pl.torvavik.base.common.arrays;

import java.util.Arrays;

/**
 * A byte array that grows as bytes are appended.
 */
public class ExpandableByteArray {

    private byte[] bytes;
    private int count;

    /**
     * @param initialCapacity bytes held before the first growth
     */
    public ExpandableByteArray(int initialCapacity) {
        this.bytes = new byte[initialCapacity];
    }

    /**
     * Appends all the given bytes, doubling the capacity as often as needed.
     */
    public void insert(byte[] toInsert) {
        ensureCapacity(count + toInsert.length);
        System.arraycopy(toInsert, 0, bytes, count, toInsert.length);
        count += toInsert.length;
    }

    private void ensureCapacity(int required) {
        if (required > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(required, bytes.length * 2));
        }
    }

    /**
     * A copy of the appended bytes, exactly as many as were inserted.
     */
    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, count);
    }
}
