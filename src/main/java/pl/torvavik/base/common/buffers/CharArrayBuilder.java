package pl.torvavik.base.common.buffers;

import java.io.CharArrayWriter;

/**
 * Builds a char array by appending single chars and char arrays; {@link #toCharArray()} gives
 * exactly the chars inserted.
 */
public class CharArrayBuilder extends CharArrayWriter {

    /**
     * @param initialCapacity chars held before the first growth
     */
    public CharArrayBuilder(int initialCapacity) {
        super(initialCapacity);
    }

    public void insert(char c) {
        write(c);
    }

    public void insert(char[] toInsert) {
        write(toInsert, 0, toInsert.length);
    }
}
