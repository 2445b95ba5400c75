package pl.torvavik.base.common.buffers;

import java.util.Arrays;

/**
 * Builds a char array by appending single chars and char arrays.
 */
public class CharArrayBuilder {

    private char[] chars;
    private int count;

    /**
     * @param initialCapacity chars held before the first growth
     */
    public CharArrayBuilder(int initialCapacity) {
        this.chars = new char[initialCapacity];
    }

    public void insert(char c) {
        ensureCapacity(count + 1);
        chars[count++] = c;
    }

    public void insert(char[] toInsert) {
        ensureCapacity(count + toInsert.length);
        System.arraycopy(toInsert, 0, chars, count, toInsert.length);
        count += toInsert.length;
    }

    private void ensureCapacity(int required) {
        if (required > chars.length) {
            chars = Arrays.copyOf(chars, Math.max(required, chars.length * 2));
        }
    }

    /**
     * A copy of the appended chars, exactly as many as were inserted.
     */
    public char[] toCharArray() {
        return Arrays.copyOf(chars, count);
    }
}
