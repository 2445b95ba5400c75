package pl.torvavik.base.common.arrays;

import java.io.ByteArrayOutputStream;

/**
 * A byte array that grows as bytes are appended; {@link #toByteArray()} gives exactly the bytes
 * inserted.
 */
public class ExpandableByteArray extends ByteArrayOutputStream {

    /**
     * @param initialCapacity bytes held before the first growth
     */
    public ExpandableByteArray(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Appends all the given bytes.
     */
    public void insert(byte[] toInsert) {
        write(toInsert, 0, toInsert.length);
    }
}
